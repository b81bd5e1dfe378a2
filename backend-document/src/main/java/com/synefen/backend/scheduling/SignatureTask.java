/*
 * Runs three timed jobs, each on its own cron expression read from the myapps.signature.scheduled
 * settings, and each handing all its work to one SignatureService method: document signing, bazgz
 * signing or JT sync. Every job logs a start banner, calls the service, then logs an end banner.
 * The jobs share only the injected service.
 */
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

    /**
     * Spring injects this field when it creates the component, before any scheduled run.
     */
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

        // Reached only if documentSignature returns normally; an exception skips this banner, so a
        // start banner with no end marks a failed run.
        log.info("===================================文书签章定时任务结束===================================");
    }

    /**
     * 保安员资格证签章定时任务
     */
    @Scheduled(cron="${myapps.signature.scheduled.bazgztiming}")
    public void bazgztiming() {
        log.info("===================================资格证签章定时任务===================================");

        //资格证签章
        signatureService.bazgzSignature();

        log.info("===================================资格证签章定时任务结束===================================");
    }

    /**
     * 京通靓证同步定时任务
     */
    @Scheduled(cron="${myapps.signature.scheduled.jttiming}")
    public void jttiming() {
        log.info("===================================京通靓证同步定时任务===================================");

        //京通靓证同步
        signatureService.syncJT();

        log.info("===================================京通靓证同步定时任务结束===================================");
    }
}
