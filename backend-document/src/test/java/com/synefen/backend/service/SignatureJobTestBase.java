package com.synefen.backend.service;

import com.synefen.stubs.FtpServerStub;
import com.synefen.stubs.PlatformWebStub;
import com.synefen.stubs.SignatureServiceStub;
import com.synefen.stubs.SigningDeviceStub;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.apache.ftpserver.FtpServer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * 签章任务测试的公共环境: 文书应用 + 库 obpm2_security_t_signature + 替身(平台文件服务、签章服务、签章设备、FTP), 定时任务关闭
 */
@SpringBootTest(properties = {
        "spring.datasource.url=jdbc:mysql://127.0.0.1:3306/obpm2_security_t_signature?createDatabaseIfNotExist=true&useUnicode=true&characterEncoding=utf8",
        "myapps.signature.scheduled.documenttiming=-",
        "myapps.signature.scheduled.bazgztiming=-",
        "myapps.signature.scheduled.jttiming=-"})
public abstract class SignatureJobTestBase {

    /** 存储根目录, 也是平台文件服务与签章服务替身的目录 */
    protected static final Path ROOT;
    protected static final Path FERRY;
    protected static final File FTP_HOME;
    protected static final int WEB_PORT;
    protected static final int SIGN_PORT;
    protected static final int DEVICE_PORT;
    protected static final int FTP_PORT;

    static {
        try {
            ROOT = Files.createTempDirectory("sig-storage");
            FERRY = Files.createTempDirectory("sig-ferry");
            FTP_HOME = Files.createTempDirectory("sig-ftp").toFile();
            Files.createDirectories(ROOT.resolve("photos"));
            // A blank image is enough to give the certificate tests a photo that exists.
            ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "png", ROOT.resolve("photos/p1.png").toFile());
            WEB_PORT = PlatformWebStub.start(0, ROOT).getAddress().getPort();
            SIGN_PORT = SignatureServiceStub.start(0, ROOT).getAddress().getPort();
            DEVICE_PORT = SigningDeviceStub.start(0, ROOT.resolve("uploads/pdf/dianziqianzhang")).getAddress().getPort();
            FtpServer ftp = FtpServerStub.start(0, FTP_HOME, "saas", "saas");
            FTP_PORT = FtpServerStub.port(ftp);
        } catch (Exception e) {
            // A checked exception in a static initializer has to be wrapped; the class then fails
            // to load.
            throw new ExceptionInInitializerError(e);
        }
    }

    @DynamicPropertySource
    static void standIns(DynamicPropertyRegistry registry) {
        registry.add("myapps.storage.root", ROOT::toString);
        registry.add("myapps.domain.url", () -> "http://127.0.0.1:" + WEB_PORT);
        registry.add("myapps.signature.api", () -> "http://127.0.0.1:" + SIGN_PORT + "/signature/sign");
        registry.add("myapps.signature.cgiApi", () -> "http://127.0.0.1:" + DEVICE_PORT + "/cgi/signQuicklyEx");
        registry.add("myapps.signature.ferry_inside", () -> FERRY.resolve("inside").toString());
        registry.add("myapps.signature.ferry_outside", () -> FERRY.resolve("outside").toString());
        // The default FTP port; tests that change it in fileModeConfig reset it afterwards.
        registry.add("file.mode.port", () -> FTP_PORT);
    }

    @Autowired
    protected JdbcTemplate jdbcTemplate;

    @Autowired
    protected SignatureService signatureService;
}
