package com.synefen.backend.service;

/**
 * @ClassName SignatureService
 * @Description 签章相关服务类
 *
 */
public interface SignatureService {

    /**
     * 说明：文书签章
     */
    void documentSignature();

    /**
     * 说明：bazgz签章
     */
    void bazgzSignature();

    /**
     * 说明：JT同步
     * */
    void syncJT();
}
