/*
 * Builds a one-page PDF in memory with iText from a line of text, used as fixture content for
 * files under the test directories.
 */
package com.synefen.backend.service;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;

/**
 * 测试用的一页PDF
 */
final class Pdfs {

    private Pdfs() {
    }

    static byte[] pdf(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, out);
        document.open();
        document.add(new Paragraph(text));
        // close() finishes the PDF in the buffer, so it has to run before toByteArray.
        document.close();
        return out.toByteArray();
    }
}
