package com.synefen.backend.domain.signature.service;

/**
 * 保安员资格证电子签章流程: 生成PDF、签章、扫描签章结果、状态恢复
 */
public interface SignatureToPDFService {

    /**
     * 待签章队列生成PDF
     */
    void cerPDF();

    /**
     * 删除in中现有的pdf文件
     */
    void delInPDF();

    /**
     * 调用电子签章接口
     */
    void signQuicklyExCGI();

    /**
     * 状态更新
     */
    void changeStatus();

    /**
     * 扫描out解析更新样本信息
     */
    void scan();
}
