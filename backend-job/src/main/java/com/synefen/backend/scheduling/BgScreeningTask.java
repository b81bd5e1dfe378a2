/*
 * Cron-driven entry points for the screening service, with one method for new hires and one for
 * periodic rescreening, each scheduled by an expression read from configuration.
 */
package com.synefen.backend.scheduling;

import com.synefen.backend.service.BgScreeningService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class BgScreeningTask {

    private static final Logger log = LoggerFactory.getLogger(BgScreeningTask.class);

    @Autowired
    private BgScreeningService bgScreeningService;

    /**
     * If runNewRecruit throws, the closing banner is not logged, so a start line without a
     * matching end line marks a failed run.
     */
    @Scheduled(cron = "${myapps.screening.scheduled.induction}")
    public void induction() {
        log.info("===================================新入职员工背筛定时任务===================================");
        bgScreeningService.runNewRecruit();
        log.info("===================================新入职员工背筛任务结束===================================");
    }

    @Scheduled(cron = "${myapps.screening.scheduled.timing}")
    public void timing(){
        log.info("===================================定期背筛定时任务===================================");
        bgScreeningService.runIntervals();
        log.info("===================================定期背筛定时任务结束===================================");
    }
}
