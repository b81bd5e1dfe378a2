/*
 * Wraps one commons-net FTPClient per instance for a single session. connect must come first;
 * directory checks, folder creation, uploads and deletes then run over that connection, and
 * disconnect ends it. The directory check and folder creation move the working directory and then
 * restore it, so relative paths in later calls keep their meaning. Most operations return the
 * library's boolean result instead of throwing.
 */
package com.synefen.backend.core.utils;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * FTP客户端: 在 commons-net FTPClient 之上, 提供目录判断/创建、删除与上传
 */
public class SynefenFtpClient {
    private static final Logger logger = LoggerFactory.getLogger(SynefenFtpClient.class);

    private final FTPClient client = new FTPClient();

    public void connect(String host, String userName, String password, int port) throws IOException {
        client.setControlEncoding("UTF-8");
        client.connect(host, port);
        // A refused login or a non-positive reply closes the socket before throwing, so a failed
        // connect leaves nothing open.
        if (!client.login(userName, password) || !FTPReply.isPositiveCompletion(client.getReplyCode())) {
            client.disconnect();
            throw new IOException("FTP登录失败: " + host + ":" + port);
        }
        // Binary type and passive mode are set only after a successful login. In passive mode the
        // client opens each data connection to a port the server names.
        client.setFileType(FTP.BINARY_FILE_TYPE);
        client.enterLocalPassiveMode();
    }

    public boolean isARemoteDirectory(String path) throws IOException {
        String current = client.printWorkingDirectory();
        // Probes by trying to change into the path; the previous working directory is restored
        // either way.
        boolean exists = client.changeWorkingDirectory(path);
        client.changeWorkingDirectory(current);
        return exists;
    }

    /**
     * 逐级创建目录
     */
    public boolean createDirectory(String path) throws IOException {
        String current = client.printWorkingDirectory();
        // Builds the path one level at a time: "/a/b" checks or makes "/a/" and then "/a/b/". An
        // absolute path keeps its leading slash, and empty parts from doubled slashes are skipped.
        StringBuilder dir = new StringBuilder(path.startsWith("/") ? "/" : "");
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            dir.append(part).append('/');
            // Stops at the first level that is neither present nor creatable, and restores the
            // working directory before returning false.
            if (!isARemoteDirectory(dir.toString()) && !client.makeDirectory(dir.toString())) {
                logger.error("FTP目录创建失败：[{}]", dir);
                client.changeWorkingDirectory(current);
                return false;
            }
        }
        client.changeWorkingDirectory(current);
        return true;
    }

    public boolean deleteFile(String path) throws IOException {
        return client.deleteFile(path);
    }

    public boolean uploadFile(InputStream input, String path) throws IOException {
        return client.storeFile(path, input);
    }

    /**
     * Logout runs only on a live connection, and the socket is closed even if logout throws.
     */
    public void disconnect() throws IOException {
        if (client.isConnected()) {
            try {
                client.logout();
            } finally {
                client.disconnect();
            }
        }
    }

    public FTPClient getClient() {
        return client;
    }
}
