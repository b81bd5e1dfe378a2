/*
 * Wraps FTP operations in static helpers, each of which obtains a connection from a new
 * FtpFactory. The batch upload fans files out to a fixed-size thread pool, one UploadTask per
 * eligible file with its own connection. It then collects results with a per-task timeout and, in
 * finally, closes the factory and shuts down the pool. The single-file helpers catch IOException,
 * log it and return a default: false, "" or an empty list.
 */
package com.synefen.backend.domain.utils.ftp;

import com.synefen.backend.domain.configs.FileModeConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;

public class FtpUtil {

    private final static Logger logger = LoggerFactory.getLogger(FtpUtil.class);

    /**
     * 上传文件夹下的东西的内容
     */
    public static synchronized List<UploadResult> upload(String ftpPath, File[] files) {
        // The method is synchronized on the class, so only one batch runs at a time. Each call
        // builds its own pool of FileModeConfig.threadPoolSize threads.
        ExecutorService executor = Executors.newFixedThreadPool(FileModeConfig.threadPoolSize);
        List<Future<UploadResult>> futures = new ArrayList<>();
        FtpFactory factory = new FtpFactory();
        List<UploadResult> listResults = new ArrayList<>();
        Exception lastException = null;
        //定义StopWatch的实例
        final StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        try {
            long currentTime = System.currentTimeMillis();
            for (File file : files) {
                if (!file.isDirectory()) {
                    //获取文件最后修改时间
                    long lastModified = file.lastModified();
                    //比较两个时间点相差的分钟数
                    if ((currentTime - lastModified) / 60 / 1000 >= 5) {
                        // Each connection is taken on this thread before submission and handed to
                        // the task together with the factory.
                        FtpConnection ftp = factory.getFtp();
                        UploadTask task = new UploadTask(factory, ftp, file, ftpPath, file.getName());
                        Future<UploadResult> future = executor.submit(task);
                        futures.add(future);
                    }
                }
            }
            // Each future is waited on for up to 30 minutes. A timeout or task failure is logged
            // and its null is filtered out, so the returned list can be shorter than
            // futures.size(), which the final log compares.
            listResults = futures.parallelStream().map((result) -> {
                try {
                    return result.get(30, TimeUnit.MINUTES);
                } catch (Exception ex) {
                    logger.error("获取上传FTP结果异常", ex);
                }
                return null;
            }).filter(result -> result != null).collect(Collectors.toList());
        } catch (Exception ex) {
            lastException = ex;
            // The exception is kept before it is rethrown, so the finally log can label the run as
            // failed and attach it.
            throw ex;
        } finally {
            // Runs on success and failure alike; shutdown lets running tasks finish but does not
            // wait for them.
            factory.close();
            //启动一次顺序关闭，执行以前提交的任务，但不接受新任务。
            executor.shutdown();
            stopWatch.stop();
            logger.error("完成({})FTP的执行(预期数={}, 实际响应数={}),耗时:{}秒",
                    (lastException == null ? "成功" : "异常"), futures.size(), listResults.size(), stopWatch.getTotalTimeSeconds(),
                    lastException
            );
        }

        return listResults;
    }

    /**
     * Returns false both when the server reports failure and when obtaining the connection or
     * uploading throws IOException.
     */
    public static boolean uploadBase64(String ftpPath, String ftpFileName, String base64Content) {
        boolean result = false;
        try {
            FtpFactory factory = new FtpFactory();
            FtpConnection ftp = factory.getFtp();
            result = ftp.uploadBase64(ftpPath, ftpFileName, base64Content);
        } catch (IOException e) {
            logger.error("=======>上传base64文件(ftpPath={}, fileName={})失败ftp异常", ftpPath, ftpFileName, e);
        }
        return result;
    }

    /**
     * 从FTP上面下载到本地指定文件
     *
     * @param path     服务器FTP上面的目录地址；或者说源文件所在文件夹
     * @param filename 服务器上要下载的文件名
     * @param dstFile  本地的目标文件，给出完整路径
     */
    public static boolean downloadFile(String path, String filename, File dstFile) {
        // A false result covers both a failed transfer and an IOException, which is only logged.
        boolean result = false;
        try {
            FtpFactory factory = new FtpFactory();
            FtpConnection ftp = factory.getFtp();
            result = ftp.download(path, filename, dstFile);
        } catch (IOException e) {
            logger.error("=======>downloadFile文件(path={}, filename={})失败ftp异常", path, filename, e);
        }
        return result;
    }

    public static String downloadAsBase64(String path, String filename) {
        // Starts as "" so an IOException yields an empty string, indistinguishable from an empty
        // file.
        String result = "";
        try {
            FtpFactory factory = new FtpFactory();
            FtpConnection ftp = factory.getFtp();
            result = ftp.downloadAsBase64(path, filename);
        } catch (IOException e) {
            logger.error("=======>downloadAsBase64(path={}, filename={})失败ftp异常", path, filename, e);
        }
        return result;
    }

    /**
     * Returns an empty list on IOException, the same as a directory with no match for keyword.
     */
    public static List<String> filenames(String path, String keyword) {
        try {
            FtpFactory factory = new FtpFactory();
            FtpConnection ftp = factory.getFtp();
            return ftp.fileNames(path, keyword);
        } catch (IOException e) {
            logger.error("=======>filenames(path={}, filename={})失败ftp异常", path, keyword, e);
        }
        return new ArrayList<>();
    }

    /**
     * Returns false on IOException, just as when the server refuses the delete.
     */
    public static boolean delFilename(String path, String filename) {
        try {
            FtpFactory factory = new FtpFactory();
            FtpConnection ftp = factory.getFtp();
            return ftp.delectFile(path, filename);
        } catch (IOException e) {
            logger.error("=======>delFilename(path={}, filename={})失败ftp异常", path, filename, e);
            return false;
        }
    }

    /**
     * Returns "" on IOException, so callers cannot tell a failure from an empty file.
     */
    public static String getFileContent(String path, String ftpFileName){
        try {
            FtpFactory factory = new FtpFactory();
            FtpConnection ftp = factory.getFtp();
            return ftp.getFileContent(path, ftpFileName);
        } catch (IOException e) {
            logger.error("=======>getFileContent(path={}, filename={})失败ftp异常", path, ftpFileName, e);
            return "";
        }
    }

}
