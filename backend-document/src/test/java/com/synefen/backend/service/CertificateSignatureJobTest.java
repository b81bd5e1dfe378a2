package com.synefen.backend.service;

import com.alibaba.fastjson.JSONObject;
import com.synefen.backend.domain.configs.FileModeConfig;
import com.synefen.backend.domain.signature.service.impls.BeiJingInSignatureToPDFCompare;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.FileSystemUtils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 保安员资格证签章任务: 模板+数据生成PDF, 签章设备替身签章, 扫描到当天目录或FTP
 */
class CertificateSignatureJobTest extends SignatureJobTestBase {

    static final String SIGN_DIR = "uploads/pdf/dianziqianzhang";

    @Value("${myapps.signature.mobanPDF}")
    String moban;

    @Autowired
    FileModeConfig fileModeConfig;

    @Autowired
    BeiJingInSignatureToPDFCompare compare;

    @BeforeEach
    void clean() {
        // Emptying the tables and the folder lets signAndAge expect exactly one file in out.
        jdbcTemplate.update("DELETE FROM signature_queues");
        jdbcTemplate.update("DELETE FROM tlk_certificate");
        FileSystemUtils.deleteRecursively(ROOT.resolve(SIGN_DIR).toFile());
    }

    /**
     * The Spring context is cached across test classes, so FTP mode or the bad port would
     * otherwise leak into later tests.
     */
    @AfterEach
    void localMode() {
        fileModeConfig.setUseFtp(false);
        fileModeConfig.setPort(FTP_PORT);
    }

    /**
     * Inserts a status 0 queue row holding the template path and JSON data, plus a certificate row
     * at processed status '1', linked through business_id "cert-<id>"; a null photo leaves
     * headphoto out of the serialized JSON.
     */
    void queue(String id, String photo) {
        JSONObject data = new JSONObject(true).fluentPut("name", "张三").fluentPut("address", "北京市西城区某街1号")
                .fluentPut("headphoto", photo).fluentPut("idcardno", "110101199001011234").fluentPut("year", "1990")
                .fluentPut("month", "1").fluentPut("day", "1").fluentPut("certificateno", "京保" + id)
                .fluentPut("isSignature", "1").fluentPut("fzDate", "2026-12-01");
        jdbcTemplate.update("INSERT INTO signature_queues (id, version, template_url, data, status, business_id, createdTime) VALUES (?, '2.0', ?, ?, 0, ?, NOW())",
                id, moban, data.toJSONString(), "cert-" + id);
        jdbcTemplate.update("INSERT INTO tlk_certificate (ID, ITEM_SIGNATURED_PROCESSED_STATUS) VALUES (?, '1')", "cert-" + id);
    }

    Map<String, Object> queueRow(String id) {
        return jdbcTemplate.queryForMap("SELECT * FROM signature_queues WHERE id = ?", id);
    }

    /** 第一轮: PDF生成并签章, 签章文件在 out; 放旧(扫描只取1分钟/FTP 5分钟前的文件)后第二轮扫描 */
    String signAndAge(String id) throws Exception {
        signatureService.bazgzSignature();
        File[] out = ROOT.resolve(SIGN_DIR + "/out").toFile().listFiles();
        // Exactly one file is expected, so in the first test the rows with no usable photo must
        // fail before reaching the device.
        assertEquals(1, out.length);
        assertTrue(out[0].getName().endsWith("queueId_" + id + ".pdf"));
        // Setting the time back 600 seconds clears both the 1-minute local and 5-minute FTP age
        // limits.
        Files.setLastModifiedTime(out[0].toPath(), FileTime.from(Instant.now().minusSeconds(600)));
        signatureService.bazgzSignature();
        return out[0].getName();
    }

    @Test
    void certificateIsMadeSignedAndScannedToTheDayFolder() throws Exception {
        // p1.png is created by the base class, none.png does not exist and 905 has no photo; both
        // failing cases get the same message.
        queue("901", "/photos/p1.png");
        queue("902", "/photos/none.png");
        queue("905", null);
        // 住址中的 $ 原样填入模板
        jdbcTemplate.update("UPDATE signature_queues SET data = REPLACE(data, '1号', '1号院$2楼') WHERE id = '901'");

        // Only 901 gets signed, because the other two fail at PDF generation.
        String name = signAndAge("901");

        assertEquals(1, queueRow("901").get("status"));
        Map<String, Object> cert = jdbcTemplate.queryForMap("SELECT * FROM tlk_certificate WHERE ID = 'cert-901'");
        // The scan moves the certificate from '1' to '2' and records the out path as its
        // attachment, even though the file itself now lives in the day folder.
        assertEquals("2", cert.get("ITEM_SIGNATURED_PROCESSED_STATUS"));
        assertEquals("/" + SIGN_DIR + "/out/" + name, cert.get("ITEM_ATTACHMENT"));
        // LocalDate.toString gives yyyy-MM-dd, which is the folder name the scan is expected to
        // use.
        Path moved = ROOT.resolve(SIGN_DIR + "/" + LocalDate.now() + "/" + name);
        assertTrue(new String(Files.readAllBytes(moved), 0, 5).startsWith("%PDF"));
        assertEquals(2, queueRow("902").get("status"));
        assertEquals("PDF生成失败：无头像信息", queueRow("902").get("last_processed_result"));
        assertEquals("PDF生成失败：无头像信息", queueRow("905").get("last_processed_result"));
    }

    @Test
    void theDeprecatedTwinQueuesCertificatesWithTheirAuthorAndMarksEachFailedFile() throws Exception {
        // A certificate at processed status '0' with ITEM_ISCERTIFIED '1' is what
        // cerSignatureQueues turns into a queue row whose data carries the author.
        jdbcTemplate.update("INSERT INTO tlk_certificate (ID, AUTHOR, ITEM_SECURITYNAME, ITEM_DOCUMENTID, ITEM_IDADDRESS, ITEM_CERTIFICATENO, ITEM_HEADPHOTO, "
                + "ITEM_CERTIFICATETYPE, ITEM_ISCERTIFIED, ITEM_SIGNATURED_PROCESSED_STATUS) VALUES ('cert-910', 'u-1', '王五', '110101199001011234', '北京市西城区某街1号', '京保910', '/photos/p1.png', '1', '1', '0')");
        compare.cerSignatureQueues();
        assertTrue(jdbcTemplate.queryForObject("SELECT data FROM signature_queues WHERE business_id = 'cert-910'", String.class).contains("\"author\":\"u-1\""));

        // 两个文件上传FTP失败: 各自的队列都标记未成功
        fileModeConfig.setUseFtp(true);
        // Nothing listens on port 1, so every upload fails to connect.
        fileModeConfig.setPort(1);
        Files.createDirectories(ROOT.resolve(SIGN_DIR + "/out"));
        for (String id : new String[]{"911", "912"}) {
            queue(id, "/photos/p1.png");
            // Files are named like device output (number prefix, then queueId_<id>) so the scan
            // can match each one to its own queue row.
            Path pdf = Files.write(ROOT.resolve(SIGN_DIR + "/out/1700000000000queueId_" + id + ".pdf"), "%PDF".getBytes());
            Files.setLastModifiedTime(pdf, FileTime.from(Instant.now().minusSeconds(600)));
        }
        // Scanning both files in one pass checks that a failed upload marks only its own row, and
        // that the loop goes on to the next file.
        compare.scan();
        assertEquals(2, queueRow("911").get("status"));
        assertEquals(2, queueRow("912").get("status"));
    }

    @Test
    void withFtpTheSignedPdfIsMovedToTheFtpServer() throws Exception {
        fileModeConfig.setUseFtp(true);
        queue("903", "/photos/p1.png");

        String name = signAndAge("903");

        assertEquals(1, queueRow("903").get("status"));
        // The upload keeps the same relative path under the FTP root.
        File uploaded = new File(FTP_HOME, SIGN_DIR + "/out/" + name);
        assertArrayEquals("%PDF".getBytes(), java.util.Arrays.copyOf(Files.readAllBytes(uploaded.toPath()), 4));
        assertFalse(ROOT.resolve(SIGN_DIR + "/out/" + name).toFile().exists());
    }

    @Test
    void aFailedFtpUploadMarksTheQueueNotSigned() throws Exception {
        fileModeConfig.setUseFtp(true);
        fileModeConfig.setPort(1);
        queue("904", "/photos/p1.png");

        String name = signAndAge("904");

        // A failed upload leaves status 2 with "未成功签章" and keeps the local file in out.
        assertEquals(2, queueRow("904").get("status"));
        assertEquals("未成功签章", queueRow("904").get("last_processed_result"));
        assertTrue(ROOT.resolve(SIGN_DIR + "/out/" + name).toFile().exists());
    }
}
