package com.synefen.backend.scheduling;

import com.synefen.backend.service.SignatureService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * @Description 签章相关定时任务类
 *
 */
@Component
public class SignatureTask {

    private static final Logger log = LoggerFactory.getLogger(SignatureTask.class);

    @Autowired
    private SignatureService signatureService;

    /**
     * 文书盖章定时任务
     */
    @Scheduled(cron="${myapps.signature.scheduled.documenttiming}")
    public void documenttiming() {
        log.info("===================================文书签章定时任务===================================");

        //文书签章
        signatureService.documentSignature();

        log.info("===================================文书签章定时任务结束===================================");
    }
}
