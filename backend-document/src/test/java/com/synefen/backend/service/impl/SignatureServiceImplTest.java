/*
 * Unit-tests applyResult on its own: a success with a file signs the document and stores that
 * file, a refusal fails it with the service's message, a success without a file still fails, and a
 * null reply gets a fixed message.
 */
package com.synefen.backend.service.impl;

import com.synefen.backend.dto.Result;
import com.synefen.backend.entity.SignatureQueuesDocument;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * 签章服务返回 -> 文书状态
 */
class SignatureServiceImplTest {

    @Test
    void onlyASuccessWithASignedFileSignsTheDocument() {
        SignatureQueuesDocument ok = SignatureServiceImpl.applyResult("1", Result.success("签章成功", "/a_signed.pdf"));
        assertEquals("1", ok.getStatus());
        assertEquals("/a_signed.pdf", ok.getFile_url());

        SignatureQueuesDocument refused = SignatureServiceImpl.applyResult("2", Result.fail("印章已过期"));
        assertEquals("2", refused.getStatus());
        assertEquals("签章失败：印章已过期", refused.getProcessed_result());
        // Only a success sets file_url, so the refused update leaves it null.
        assertNull(refused.getFile_url());

        // A success whose data is null has no signed file, so it ends at status 2.
        assertEquals("2", SignatureServiceImpl.applyResult("3", Result.success("签章成功", null)).getStatus());
        assertEquals("签章失败：签章服务无返回", SignatureServiceImpl.applyResult("4", null).getProcessed_result());
    }
}
