/*
 * An in-process, per-key mutual exclusion. enter records the calling thread as the key's holder
 * unless another thread already holds it, and exit removes the entry only when the caller is the
 * holder. Re-entry by the holder succeeds, but one exit releases the key no matter how many times
 * it was entered.
 */
package com.synefen.backend.domain;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * 进程内的简单锁: 同一个键同一时间只允许一个线程进入
 */
@Component
public class SimpleLocalLockComponent {

    /**
     * Maps each key to its holding thread. putIfAbsent and remove(key, value) keep the
     * test-and-set atomic.
     */
    private final Map<Object, Thread> holders = new ConcurrentHashMap<>();

    /**
     * 尝试进入; 其他线程持有该键时返回false
     */
    public boolean enter(Object key) {
        // A null key is never stored, so it always admits the caller.
        if (key == null) {
            return true;
        }
        Thread current = Thread.currentThread();
        Thread holder = holders.putIfAbsent(key, current);
        return holder == null || holder == current;
    }

    /**
     * 释放当前线程持有的键
     */
    public void exit(Object key) {
        if (key == null) {
            return;
        }
        // Removes the entry only if the current thread is the holder, so a non-holder's exit
        // leaves the lock in place.
        holders.remove(key, Thread.currentThread());
    }
}
