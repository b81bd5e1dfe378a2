/*
 * Pools FtpConnection objects. A semaphore caps how many are handed out at once, returned ones
 * wait in an idle deque, and a registry of every created connection lets close disconnect them
 * all.
 */
package com.synefen.backend.domain.utils.ftp;

import com.synefen.backend.domain.configs.FileModeConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;

/**
 * FTP连接工厂: 按 FileModeConfig.ftpConnectionSize 限制同时使用的连接数, 交还的连接复用, close 时全部断开
 */
public class FtpFactory {

    private final Semaphore permits = new Semaphore(FileModeConfig.ftpConnectionSize);
    private final LinkedBlockingDeque<FtpConnection> idle = new LinkedBlockingDeque<>();
    private final List<FtpConnection> all = new ArrayList<>();

    /**
     * 取一个连接(连接数已满时等待其它任务交还)
     */
    public FtpConnection getFtp() {
        // Each getFtp must be matched by exactly one release; an extra release raises the cap by
        // one.
        permits.acquireUninterruptibly();
        FtpConnection ftp = idle.pollFirst();
        if (ftp == null) {
            ftp = new FtpConnection();
            synchronized (all) {
                all.add(ftp);
            }
        }
        return ftp;
    }

    /**
     * 交还连接
     */
    public void release(FtpConnection ftp) {
        // Pushed to the front and later polled from the front, so the most recently returned
        // connection is reused first.
        idle.offerFirst(ftp);
        permits.release();
    }

    /**
     * 断开工厂建立的全部连接
     */
    public void close() {
        synchronized (all) {
            for (FtpConnection ftp : all) {
                ftp.disconnect();
            }
            all.clear();
        }
        idle.clear();
    }
}
