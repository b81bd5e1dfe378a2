/*
 * Wraps one FTP client. connect logs in lazily with FileModeConfig settings, changeToDirectory
 * resolves an absolute path, and every public transfer or listing runs connect, then
 * changeToDirectory, then the client call. Failures surface as an IOException or as a false return
 * from the client.
 */
package com.synefen.backend.domain.utils.ftp;

import cn.hutool.core.codec.Base64;

import com.synefen.backend.core.utils.SynefenFtpClient;
import com.synefen.backend.domain.configs.FileModeConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 一个FTP连接(commons-net), 按 FileModeConfig 的地址/账号/超时在首次使用时登录.
 * upload 保持连接供工厂复用(由 FtpFactory.close 断开); 其它单次操作结束即断开.
 */
public class FtpConnection {

    private final static Logger logger = LoggerFactory.getLogger(FtpConnection.class);

    /**
     * The raw commons-net client is taken once from the wrapper. Timeouts and transfers use it,
     * while login and disconnect go through the wrapper.
     */
    private final SynefenFtpClient ftp = new SynefenFtpClient();
    private final FTPClient client = ftp.getClient();

    private void connect() throws IOException {
        // When already connected, settings and login are skipped, so a reused connection keeps its
        // current session.
        if (client.isConnected()) {
            return;
        }
        // Config values are in seconds; multiplying by 1000 gives milliseconds, e.g. 30 becomes
        // 30000.
        client.setDefaultTimeout(FileModeConfig.defaultTimeoutSecond * 1000);
        client.setConnectTimeout(FileModeConfig.connectTimeoutSecond * 1000);
        client.setDataTimeout(FileModeConfig.dataTimeoutSecond * 1000);
        ftp.connect(FileModeConfig.getHost(), FileModeConfig.getUserName(), FileModeConfig.getPassword(), FileModeConfig.getPort());
    }

    /**
     * 进入目录, 不存在时逐级创建
     */
    private void changeToDirectory(String path, boolean create) throws IOException {
        // Starts from root each time, so a directory left by a previous call on a reused
        // connection does not affect how the path resolves.
        client.changeWorkingDirectory("/");
        if (path == null) {
            return;
        }
        // Example: out/req becomes /out/req.
        String absolute = path.startsWith("/") ? path : "/" + path;
        // Throws when the change fails and create is false, or when creating or then entering the
        // directory fails.
        if (!client.changeWorkingDirectory(absolute)
                && (!create || !ftp.createDirectory(absolute) || !client.changeWorkingDirectory(absolute))) {
            throw new IOException("FTP目录不可用：" + path);
        }
    }

    /**
     * 上传本地文件到 ftpPath/fileName
     */
    public boolean upload(String ftpPath, String fileName, File file) throws IOException {
        connect();
        changeToDirectory(ftpPath, true);
        try (InputStream in = new FileInputStream(file)) {
            // Returns the storeFile result; a missing local file throws FileNotFoundException
            // before any transfer.
            return client.storeFile(fileName, in);
        }
    }

    public boolean uploadBase64(String ftpPath, String ftpFileName, String base64Content) throws IOException {
        try {
            connect();
            changeToDirectory(ftpPath, true);
            // The Base64 text is decoded fully into memory before the upload.
            try (InputStream in = new ByteArrayInputStream(Base64.decode(base64Content))) {
                return client.storeFile(ftpFileName, in);
            }
        } finally {
            disconnect();
        }
    }

    public boolean download(String path, String filename, File dstFile) throws IOException {
        try {
            connect();
            changeToDirectory(path, false);
            // Creates any missing local parent folders so FileOutputStream can open dstFile.
            File parent = dstFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(dstFile)) {
                // dstFile is created when the stream opens, so it exists even if retrieveFile
                // returns false.
                return client.retrieveFile(filename, out);
            }
        } finally {
            disconnect();
        }
    }

    /**
     * Leaves the connection open; each public caller disconnects in its own finally block. The
     * whole file is buffered in memory, and a false retrieve becomes an IOException.
     */
    private byte[] retrieve(String path, String filename) throws IOException {
        connect();
        changeToDirectory(path, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!client.retrieveFile(filename, out)) {
            throw new IOException("FTP文件不存在：" + path + "/" + filename);
        }
        return out.toByteArray();
    }

    public String downloadAsBase64(String path, String filename) throws IOException {
        try {
            return Base64.encode(retrieve(path, filename));
        } finally {
            disconnect();
        }
    }

    public String getFileContent(String path, String ftpFileName) throws IOException {
        try {
            return new String(retrieve(path, ftpFileName), StandardCharsets.UTF_8);
        } finally {
            disconnect();
        }
    }

    /**
     * 目录下名称包含关键字的文件名
     */
    public List<String> fileNames(String path, String keyword) throws IOException {
        try {
            connect();
            changeToDirectory(path, false);
            List<String> names = new ArrayList<>();
            for (FTPFile f : client.listFiles()) {
                // Lists only regular files. keyword matches anywhere in the name, and a null
                // keyword lists all files.
                if (f.isFile() && (keyword == null || f.getName().contains(keyword))) {
                    names.add(f.getName());
                }
            }
            return names;
        } finally {
            disconnect();
        }
    }

    public boolean delectFile(String path, String filename) throws IOException {
        try {
            connect();
            changeToDirectory(path, false);
            return client.deleteFile(filename);
        } finally {
            disconnect();
        }
    }

    /**
     * Errors are logged, not thrown, so finally blocks and FtpFactory.close can call it freely.
     */
    public void disconnect() {
        try {
            ftp.disconnect();
        } catch (IOException e) {
            logger.warn("FTP断开异常：{}", e.getMessage());
        }
    }
}
