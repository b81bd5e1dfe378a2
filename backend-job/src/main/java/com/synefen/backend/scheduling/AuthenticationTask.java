/*
 * Runs guard real-name authentication on the cron taken from myapps.auth.scheduled.cron, handing
 * all the work to the authentication service and only logging around it.
 */
package com.synefen.backend.scheduling;

import com.synefen.backend.domain.auth.service.GeneralAuthenticationServiceServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class AuthenticationTask {

    private static final Logger log = LoggerFactory.getLogger(AuthenticationTask.class);

    @Autowired
    private GeneralAuthenticationServiceServiceImpl authenticationService;

    @Scheduled(cron = "${myapps.auth.scheduled.cron}")
    public void auth() {
        log.info("===================================保安员实名认证定时任务===================================");
        // The closing log line is written only when auth returns normally; an exception from the
        // service skips it and goes to the scheduler.
        authenticationService.auth();
        log.info("===================================保安员实名认证定时任务结束===================================");
    }
}
