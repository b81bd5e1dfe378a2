package com.synefen.backend.service;

import com.synefen.backend.core.utils.FtpUtils;
import com.synefen.stubs.FtpServerStub;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * utils 的 FtpUtils 对接 FTP 替身: 上传(建目录)、bcx上传、下载(文件、流、不存在的文件)
 */
class FtpUtilsJobTest {

    @Test
    void uploadsIntoNewFoldersAndDownloadsBack(@TempDir Path dir) throws Exception {
        File home = dir.resolve("ftp").toFile();
        // Port 0 lets the server bind any free port; FtpServerStub.port reads back the one it got.
        FtpServer server = FtpServerStub.start(0, home, "saas", "saas");
        try {
            int port = FtpServerStub.port(server);
            FtpUtils.uploadFile("127.0.0.1", "saas", "saas", port, "/utils/in", "a.txt", new ByteArrayInputStream("甲乙".getBytes(StandardCharsets.UTF_8)));
            // The path has no leading slash and three folder levels, so the bcx upload has to
            // create each missing folder itself.
            boolean bcx = FtpUtils.bcxUploadFile("127.0.0.1", "saas", "saas", port, "utils/bcx/deep/IN-JTLZ-01-x-1.bcx", new ByteArrayInputStream("{}".getBytes()));

            // The local directory is passed with a trailing slash; the file name goes separately.
            File local = FtpUtils.downloadFile("127.0.0.1", "saas", "saas", port, "/utils/in", dir.resolve("local").toString() + "/", "a.txt");
            // 大于套接字缓冲的文件经流下载: 断开连接前已读完
            byte[] big = new byte[8 << 20];
            FtpUtils.uploadFile("127.0.0.1", "saas", "saas", port, "/utils/in", "big.bin", new ByteArrayInputStream(big));
            // The download runs on another thread and is stopped after 30 seconds, so a hang fails
            // the test instead of blocking it.
            InputStream stream = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> FtpUtils.downloadFile("127.0.0.1", "saas", "saas", port, "/utils/in", "big.bin"));
            File missing = FtpUtils.downloadFile("127.0.0.1", "saas", "saas", port, "/utils/in", dir.resolve("local").toString() + "/", "none.txt");

            assertEquals("甲乙", new String(Files.readAllBytes(new File(home, "utils/in/a.txt").toPath()), StandardCharsets.UTF_8));
            assertTrue(bcx);
            assertEquals("{}", new String(Files.readAllBytes(new File(home, "utils/bcx/deep/IN-JTLZ-01-x-1.bcx").toPath())));
            assertEquals("甲乙", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
            // The stream is read only after downloadFile returns; getting the full length shows
            // every byte was read before the connection closed.
            assertEquals(big.length, stream.readAllBytes().length);
            // 远程文件不存在: 不返回空的本地文件
            assertNull(missing);
            assertFalse(dir.resolve("local/none.txt").toFile().exists());
        } finally {
            server.stop();
        }
    }
}
