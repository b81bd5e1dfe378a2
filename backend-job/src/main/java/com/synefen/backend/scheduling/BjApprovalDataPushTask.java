/*
 * Pushes approval data along two paths: a one-off push from a configured start date once the
 * application is ready, and a cron push of the previous day. The bean is created only when
 * myapps.bj-approval-data-push.enable is "true", so when the property is absent or false, neither
 * path runs and the push service is never called.
 */
package com.synefen.backend.scheduling;

import cn.hutool.core.date.DateUtil;

import com.synefen.backend.domain.approval.services.BjApprovalDataPushService;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(prefix = "myapps.bj-approval-data-push", name = "enable", havingValue = "true")
public class BjApprovalDataPushTask {

    private static final Logger log = LoggerFactory.getLogger(BjApprovalDataPushTask.class);

    @Autowired
    private BjApprovalDataPushService bjApprovalDataPushService;

    /**
     * 初始化推送的起始日期(yyyy-MM-dd), 为空时启动时不推送
     */
    @Value("${myapps.bj-approval-data-push.init-start-date:}")
    private String initStartDate;

    @EventListener(ApplicationReadyEvent.class)
    public void init() {
        if (StringUtils.isBlank(initStartDate)) {
            return;
        }
        log.info("===================================审批数据初始化推送: {}起===================================", initStartDate);
        // Hutool's parseDate reads the yyyy-MM-dd text, and text it cannot parse throws out of
        // this listener before the push starts.
        bjApprovalDataPushService.pushApprovalDataInit(DateUtil.parseDate(initStartDate));
        log.info("===================================审批数据初始化推送结束===================================");
    }

    @Scheduled(cron = "${myapps.bj-approval-data-push.cron}")
    public void push() {
        log.info("===================================审批数据推送定时任务(前一日)===================================");
        // DateUtil.yesterday gives the current time minus one day, and the service receives it as
        // the day whose rows are pushed.
        bjApprovalDataPushService.pushApprovalDataFromDate(DateUtil.yesterday());
        log.info("===================================审批数据推送定时任务结束===================================");
    }
}
