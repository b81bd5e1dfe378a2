/*
 * With the approval push disabled, the application still starts even though both approval data
 * sources point at an unreachable port. The test confirms that neither the push service, the task,
 * nor either data source bean exists. init-start-date is set, but with no task bean no startup
 * push can run.
 */
package com.synefen.backend.scheduling;

import com.synefen.backend.domain.approval.services.BjApprovalDataPushService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * 审批数据推送关闭: 源库/目标库不可达时应用照常启动, 不推送
 */
@SpringBootTest(properties = {
        "spring.datasource.url=jdbc:mysql://127.0.0.1:3306/obpm2_security_t_approval?createDatabaseIfNotExist=true&useUnicode=true&characterEncoding=utf8&serverTimezone=Asia/Shanghai",
        "spring.datasource.bj-approval-source.jdbc-url=jdbc:mysql://127.0.0.1:1/unreachable",
        "spring.datasource.bj-approval-dest.jdbc-url=jdbc:mysql://127.0.0.1:1/unreachable",
        "myapps.bj-approval-data-push.enable=false",
        "myapps.bj-approval-data-push.init-start-date=2020-01-01"})
class BjApprovalDataPushDisabledTest {

    @Autowired
    ApplicationContext context;

    @Test
    void appStartsWithoutApprovalDatabasesAndPushesNothing() {
        // Zero bean names for each type means the conditional configuration skipped them entirely,
        // not just left them idle.
        assertEquals(0, context.getBeanNamesForType(BjApprovalDataPushService.class).length);
        assertEquals(0, context.getBeanNamesForType(BjApprovalDataPushTask.class).length);
        assertFalse(context.containsBean("bjApprovalSourceDataSource"));
        assertFalse(context.containsBean("bjApprovalDestDataSource"));
    }
}
