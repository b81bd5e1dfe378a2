package com.synefen.backend.domain.signature.service;

/**
 * 签章策略(旧版): 在 SignatureToPDFService 的流程之前还从 tlk_certificate 生成签章队列
 */
public interface QzSignatureStrategy {

    /**
     * 扫描待签章资格证, 加入签章队列
     */
    void cerSignatureQueues();

    /**
     * These five steps mirror SignatureToPDFService and follow cerSignatureQueues.
     */
    void cerPDF();

    void delInPDF();

    void signQuicklyExCGI();

    void changeStatus();

    void scan();
}
