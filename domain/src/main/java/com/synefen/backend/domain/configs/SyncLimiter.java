/*
 * Fixed-window call counter: get reports whether fewer than maxCount calls were recorded in the
 * current window, and set records one. Both first reset the window once interval seconds have
 * passed since it began, and both are synchronized.
 */
package com.synefen.backend.domain.configs;

import lombok.Getter;
import lombok.Setter;

/**
 * 调用摆渡服务的限流器: 每个时间段(interval 秒)内最多调用 maxCount 次
 */
public class SyncLimiter {

    @Getter
    @Setter
    private int maxCount;

    /** 时间段长度(秒) */
    @Getter
    @Setter
    private int interval;

    private long windowStart = System.currentTimeMillis();
    private int count;

    /**
     * 当前时间段内是否还可以调用
     */
    public synchronized boolean get() {
        rollWindow();
        return count < maxCount;
    }

    /**
     * 记录一次成功的调用
     */
    public synchronized void set() {
        rollWindow();
        count++;
    }

    private void rollWindow() {
        long now = System.currentTimeMillis();
        // With interval 60 the window lasts 60000 ms; the first get or set at or after that moment
        // starts a new window at the current time with count 0.
        if (now - windowStart >= interval * 1000L) {
            windowStart = now;
            count = 0;
        }
    }
}
