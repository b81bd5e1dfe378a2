package com.synefen.backend.domain.signature.service;

/**
 * 京通靓证: 生成请求文件(内网摆渡目录), 解析结果文件(外网摆渡目录)
 */
public interface BeiJingInJTLZSignature {

    /**
     * 生成电子证书靓证请求文件
     */
    void initJTLZ();

    /**
     * 生成电子证书正副本靓证请求文件
     */
    void initJTLZDocument();

    /**
     * 生成电子证书废止请求文件
     */
    void initJTLZFZ();

    /**
     * 解析京通靓证结果
     */
    void useJTLZ();

    /**
     * 解析京通靓证废止结果
     */
    void useJTLZFZ();
}
