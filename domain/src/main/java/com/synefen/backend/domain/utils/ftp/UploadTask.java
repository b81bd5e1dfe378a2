/*
 * Uploads one file as a Callable. It uses a connection the caller already took from the factory,
 * reports the outcome as an UploadResult and turns any exception from the upload into a false
 * result.
 */
package com.synefen.backend.domain.utils.ftp;

import java.io.File;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 上传单个文件的任务: 用工厂分配的连接上传, 完成后把连接交还工厂
 */
public class UploadTask implements Callable<UploadResult> {

    private final static Logger logger = LoggerFactory.getLogger(UploadTask.class);

    private final FtpFactory factory;
    private final FtpConnection ftp;
    private final File file;
    private final String ftpPath;
    private final String fileName;

    public UploadTask(FtpFactory factory, FtpConnection ftp, File file, String ftpPath, String fileName) {
        this.factory = factory;
        this.ftp = ftp;
        this.file = file;
        this.ftpPath = ftpPath;
        this.fileName = fileName;
    }

    @Override
    public UploadResult call() {
        // Stays false when the upload throws, so failures are reported through the result rather
        // than through the Future.
        boolean result = false;
        try {
            result = ftp.upload(ftpPath, fileName, file);
        } catch (Exception e) {
            logger.error("=======>上传文件(ftpPath={}, fileName={})失败ftp异常", ftpPath, fileName, e);
        } finally {
            // Released in finally so the semaphore permit comes back even on failure; the
            // connection itself stays open for reuse.
            factory.release(ftp);
        }
        return new UploadResult(fileName, result);
    }
}
