package com.synefen.backend.service;

import com.alibaba.fastjson.JSONObject;
import com.synefen.backend.domain.signature.service.BeiJingInJTLZSignature;
import com.synefen.stubs.JtPlatformStub;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.FileSystemUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 京通靓证任务: 请求文件经摆渡目录交京通平台替身, 结果文件写回 jt_code
 */
class JtSyncJobTest extends SignatureJobTestBase {

    @Autowired
    BeiJingInJTLZSignature jtlz;

    /**
     * Null until startJt runs; the tests that parse answers directly never start it.
     */
    JtPlatformStub jt;

    @BeforeEach
    void clean() {
        for (String table : new String[]{"signature_queues", "signature_queues_document", "tlk_certificate", "tlk_companycertificate", "tlk_securitysevicek"}) {
            jdbcTemplate.update("DELETE FROM " + table);
        }
        FileSystemUtils.deleteRecursively(FERRY.toFile());
    }

    @AfterEach
    void stop() {
        if (jt != null) {
            jt.close();
        }
    }

    /** 已签章(10分钟前)的资格证队列, 附件PDF在存储目录 */
    void signedCertificate(String id, String certificateNo, String jtCode) throws Exception {
        // The path is stored with a leading slash; substring(1) turns it into a path relative to
        // ROOT.
        String attachment = "/uploads/pdf/dianziqianzhang/out/1queueId_" + id + ".pdf";
        Files.createDirectories(ROOT.resolve("uploads/pdf/dianziqianzhang/out"));
        Files.write(ROOT.resolve(attachment.substring(1)), Pdfs.pdf("certificate " + id));
        JSONObject data = new JSONObject(true).fluentPut("name", "张三").fluentPut("address", "北京市西城区某街1号")
                .fluentPut("idcardno", "110101199001011234").fluentPut("year", "1990").fluentPut("month", "1").fluentPut("day", "1")
                .fluentPut("certificateno", certificateNo).fluentPut("fzDate", "2026-12-01");
        // The queue row is already signed (status 1) and was processed ten minutes ago; jtCode may
        // be null, or may be "废止" for a row to revoke.
        jdbcTemplate.update("INSERT INTO signature_queues (id, version, data, status, business_id, createdTime, last_processed_time, last_processed_result, jt_code) "
                + "VALUES (?, '2.0', ?, 1, ?, NOW(), DATE_SUB(NOW(), INTERVAL 10 MINUTE), '成功', ?)", id, data.toJSONString(), "cert-" + id, jtCode);
        jdbcTemplate.update("INSERT INTO tlk_certificate (ID, ITEM_SIGNATURED_PROCESSED_STATUS, ITEM_ATTACHMENT) VALUES (?, '2', ?)", "cert-" + id, attachment);
    }

    void startJt() {
        jt = JtPlatformStub.start(FERRY.resolve("inside").toFile(), FERRY.resolve("outside").toFile(), 200);
    }

    /** 如定时任务(每10分钟一轮): 一轮写出请求, 其后京通平台替身(未先行启动时此时启动)取走各请求并应答(最多等30秒), 下一轮先解析应答, 再等替身取走该轮写出的请求 */
    void syncTwice(String... requests) throws Exception {
        signatureService.syncJT();
        if (jt == null) {
            startJt();
        }
        for (String request : requests) {
            // Each prefix is polled up to 300 × 100 ms = 30 s; a request not taken by then does
            // not fail here, only the later assertions do.
            for (int i = 0; i < 300 && jt.taken().stream().noneMatch(n -> n.startsWith(request)); i++) {
                Thread.sleep(100);
            }
        }
        // Both tables' timestamps are moved back ten minutes, matching the scheduled interval, so
        // the second round sees the rows as it would in production.
        jdbcTemplate.update("UPDATE signature_queues SET last_processed_time = DATE_SUB(NOW(), INTERVAL 10 MINUTE)");
        jdbcTemplate.update("UPDATE signature_queues_document SET lastmodified = DATE_SUB(NOW(), INTERVAL 10 MINUTE)");
        signatureService.syncJT();
        // Waits, again up to 30 s, until no IN* file is left in inside, so the second round's
        // requests have been taken and answered before the assertions run.
        for (int i = 0; i < 300 && FERRY.resolve("inside").toFile().list((d, n) -> n.startsWith("IN")).length > 0; i++) {
            Thread.sleep(100);
        }
    }

    Map<String, Object> queue(String id) {
        return jdbcTemplate.queryForMap("SELECT * FROM signature_queues WHERE id = ?", id);
    }

    @Test
    void signedCertificateAndLicencePairGetTheirJtCodes() throws Exception {
        signedCertificate("801", "京保801", null);
        Files.createDirectories(ROOT.resolve("uploads/document"));
        Files.write(ROOT.resolve("uploads/document/z_signed.pdf"), Pdfs.pdf("original"));
        Files.write(ROOT.resolve("uploads/document/f_signed.pdf"), Pdfs.pdf("copy"));
        // The legal card number is padded with spaces; the expected request name has no blanks in
        // it.
        jdbcTemplate.update("INSERT INTO tlk_securitysevicek (ID, ITEM_LEGALCARDNUMBER, ITEM_SECURITY_Z_FILE, ITEM_SECURITY_F_FILE) VALUES ('lic-1', ' 110101197001011111 ', '/z.pdf', '/f.pdf')");
        jdbcTemplate.update("INSERT INTO tlk_companycertificate (ID, ITEM_SOURCE_ID, ITEM_COMNAME, ITEM_COMADDRESS, ITEM_LEGALNAME, ITEM_FWFW, ITEM_CLRQ, ITEM_FZRQ, ITEM_PZWH, ITEM_CERTIFICATENUM, ITEM_ORGANNAME) "
                + "VALUES ('cc-1', 'lic-1', '某保安服务有限公司', '北京市东城区某路2号', '李四', '01;06', '2020-01-01', '2026-12-01', '京公保服批2026001', '2026001', '北京市公安局')");
        // Business types 15 and 16 are the original and the copy of licence lic-1; both are signed
        // and were last changed ten minutes ago.
        for (String[] doc : new String[][]{{"15", "/uploads/document/z_signed.pdf"}, {"16", "/uploads/document/f_signed.pdf"}}) {
            jdbcTemplate.update("INSERT INTO signature_queues_document (created, lastmodified, file_url, status, business_type, business_id) "
                    + "VALUES (NOW(), DATE_SUB(NOW(), INTERVAL 10 MINUTE), ?, 1, ?, 'lic-1')", doc[1], doc[0]);
        }

        // 许可证请求写出后等摆渡取走(最多30秒)才写清单: 替身先行启动; 清单文件在最后写出, 一并等替身取走
        startJt();
        // The prefixes cover the certificate request, the licence request and the two list files.
        syncTwice("IN-JTLZ-01-", "IN-JTLZ-15-", "INJTLZ-", "INJTLZDOCUMENT-");

        List<String> taken = jt.taken();
        // The expected name holds the queue id 801 directly before N.
        assertTrue(taken.stream().anyMatch(n -> n.startsWith("IN-JTLZ-01-10001460100002888X110000-801N")), taken::toString);
        assertTrue(taken.stream().anyMatch(n -> n.startsWith("IN-JTLZ-15-10001440100002888X110000-")), taken::toString);
        assertTrue(taken.stream().anyMatch(n -> n.startsWith("INJTLZ-")) && taken.stream().anyMatch(n -> n.startsWith("INJTLZDOCUMENT-")), taken::toString);
        assertTrue(String.valueOf(queue("801").get("jt_code")).startsWith("JTLZ"));
        assertEquals("完成靓证", queue("801").get("last_processed_result"));
        Map<String, Object> licence = jdbcTemplate.queryForMap("SELECT * FROM signature_queues_document WHERE business_type = '15'");
        assertTrue(String.valueOf(licence.get("jt_code")).startsWith("JTLZ"));
        assertEquals("完成靓证", licence.get("processed_result"));
    }

    @Test
    void aRefusedRequestLeavesTheJtCodeEmpty() throws Exception {
        signedCertificate("802", null, null);

        syncTwice("IN-JTLZ-01-");

        // 第二轮先读到应答, 不再重复请求
        assertEquals(1, jt.taken().stream().filter(n -> n.startsWith("IN-JTLZ-01-")).count(), jt.taken()::toString);
        // After a refusal jt_code is an empty string, not null.
        assertEquals("", queue("802").get("jt_code"));
        assertEquals("靓证失败:证照数据缺少ZZHM", queue("802").get("last_processed_result"));
    }

    @Test
    void aRevokedLicenceClearsItsJtCode() throws Exception {
        // A jt_code of "废止" makes the job send a revocation request (IN-JTLZFZ) instead of a new
        // one.
        signedCertificate("803", "京保803", "废止");

        syncTwice("IN-JTLZFZ-01-");

        // The revocation name ends with the queue id and .bcx, with no N suffix.
        assertTrue(jt.taken().contains("IN-JTLZFZ-01-10001460100002888X110000-803.bcx"), jt.taken()::toString);
        assertEquals("", queue("803").get("jt_code"));
        assertEquals("靓证废止成功:重新靓证", queue("803").get("last_processed_result"));
    }

    @Test
    void answerFileNamesAreReadBackToTypeAndId() throws Exception {
        signedCertificate("804", "京保804", null);
        // A licence document row with no file, just to own an id that the answer names.
        jdbcTemplate.update("INSERT INTO signature_queues_document (created, lastmodified, status, business_type, business_id) VALUES (NOW(), NOW(), 1, '15', 'lic-2')");
        long docId = jdbcTemplate.queryForObject("SELECT MAX(id) FROM signature_queues_document", Long.class);
        Files.createDirectories(FERRY.resolve("outside"));
        // Every success answer has the same shape; only auth_code changes.
        String ok = "{\"ack_code\":\"SUCCESS\",\"data\":{\"auth_code\":\"AUTH-%s\"}}";
        // The type code (01 certificate, 15 licence) picks the table, and the text before N is the
        // row id: 804 for the queue row, docId for the document row.
        Files.write(FERRY.resolve("outside/OUT-JTLZ-01-10001460100002888X110000-804N99.bcx"), String.format(ok, "804").getBytes());
        Files.write(FERRY.resolve("outside/OUT-JTLZ-15-10001440100002888X110000-" + docId + "N98.bcx"), String.format(ok, "D").getBytes());
        // Type 99 matches neither table, so the file stays in outside, as checked below.
        Files.write(FERRY.resolve("outside/OUT-JTLZ-99-X-804N97.bcx"), String.format(ok, "X").getBytes());
        // 废止失败且无异常信息
        signedCertificate("805", "京保805", "废止");
        // A FAILURE answer with an empty errors list.
        Files.write(FERRY.resolve("outside/OUT-JTLZFZ-01-10001460100002888X110000-805.bcx"), "{\"ack_code\":\"FAILURE\",\"errors\":[]}".getBytes());

        // Calling the two parsers directly checks answer handling alone, without writing any
        // requests.
        jtlz.useJTLZ();
        jtlz.useJTLZFZ();

        assertEquals("AUTH-804", queue("804").get("jt_code"));
        assertEquals("AUTH-D", jdbcTemplate.queryForObject("SELECT jt_code FROM signature_queues_document WHERE id = ?", String.class, docId));
        assertTrue(Files.exists(FERRY.resolve("outside/OUT-JTLZ-99-X-804N97.bcx")));
        // A failed revocation leaves jt_code at "废止", so the row still counts as one to revoke.
        assertEquals("废止", queue("805").get("jt_code"));
        assertEquals("靓证废止失败:异常信息为空", queue("805").get("last_processed_result"));
    }
}
