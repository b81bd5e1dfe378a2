package com.synefen.backend.service;

import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 文书签章任务: 待签章文书经签章服务替身签章, 找不到文件的失败
 */
class DocumentSignatureJobTest extends SignatureJobTestBase {

    /**
     * Inserts a status 0 row with a fixed stamp position and business type 15, and returns its id
     * as the highest id in the table.
     */
    long document(String fileUrl) {
        jdbcTemplate.update("INSERT INTO signature_queues_document (created, lastmodified, file_url, stamp_xy, status, business_name, business_type, business_id) "
                + "VALUES (NOW(), NOW(), ?, '405,312', 0, '保安服务公司设立许可', '15', 'biz-1')", fileUrl);
        return jdbcTemplate.queryForObject("SELECT MAX(id) FROM signature_queues_document", Long.class);
    }

    Map<String, Object> row(long id) {
        return jdbcTemplate.queryForMap("SELECT * FROM signature_queues_document WHERE id = ?", id);
    }

    @Test
    void signsTheFoundDocumentAndFailsTheMissingOne() throws Exception {
        // Emptying the table keeps the 100-row batch limited to these two rows and makes MAX(id)
        // refer to them.
        jdbcTemplate.update("DELETE FROM signature_queues_document");
        Files.createDirectories(ROOT.resolve("uploads/document"));
        Files.write(ROOT.resolve("uploads/document/licence-z.pdf"), Pdfs.pdf("licence"));
        long found = document("/uploads/document/licence-z.pdf");
        long missing = document("/uploads/document/missing.pdf");

        signatureService.documentSignature();

        Map<String, Object> signed = row(found);
        assertEquals(1, signed.get("status"));
        assertEquals("/uploads/document/licence-z_signed.pdf", signed.get("file_url"));
        assertTrue(Files.isRegularFile(ROOT.resolve("uploads/document/licence-z_signed.pdf")));
        Map<String, Object> failed = row(missing);
        assertEquals(2, failed.get("status"));
        assertEquals("签章失败：文件不存在：/uploads/document/missing.pdf", failed.get("processed_result"));
        // The failure update sets no file_url, so the column keeps the original path.
        assertEquals("/uploads/document/missing.pdf", failed.get("file_url"));
    }
}
