/*
 * Calls two private members of BeiJingInJTLZServiceImpl through ReflectionTestUtils without a
 * Spring context: formatManagement, which turns ;-separated service scope codes into Chinese text,
 * and the static mergePdf, which combines two one-page PDFs.
 */
package com.synefen.backend.service;

import com.itextpdf.text.pdf.PdfReader;
import com.synefen.backend.domain.signature.service.impls.BeiJingInJTLZServiceImpl;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * 京通靓证的规则: 服务范围文字、正副本合并
 */
class JtlzRulesTest {

    @Test
    void serviceScopeTextFollowsTheCodeOrder() {
        // Null collaborators are enough because formatManagement uses none of them.
        BeiJingInJTLZServiceImpl service = new BeiJingInJTLZServiceImpl(null, null, null);
        // The asserts show the text following a fixed code order rather than the input order;
        // codes 07 and 10 add nothing, so "07" alone gives an empty string.
        assertEquals("门卫、随身护卫、安全检查、安全技术防范", ReflectionTestUtils.invokeMethod(service, "formatManagement", "09;06;01;05"));
        assertEquals("巡逻", ReflectionTestUtils.invokeMethod(service, "formatManagement", "07;02;10"));
        assertEquals("", ReflectionTestUtils.invokeMethod(service, "formatManagement", "07"));
    }

    @Test
    void originalAndCopyAreMergedIntoTwoPages(@TempDir Path dir) throws Exception {
        Files.write(dir.resolve("z.pdf"), Pdfs.pdf("original"));
        Files.write(dir.resolve("f.pdf"), Pdfs.pdf("copy"));
        String out = dir.resolve("merged/out.pdf").toString();

        // The merged/ folder doesn't exist beforehand.
        ReflectionTestUtils.invokeMethod(BeiJingInJTLZServiceImpl.class, "mergePdf", dir.resolve("z.pdf").toString(), dir.resolve("f.pdf").toString(), out);

        assertEquals(2, new PdfReader(out).getNumberOfPages());
    }
}
