/*
 * Five independent cron jobs drive form-data synchronization. Export turns changed form rows into
 * queue entries. Two dispatchers push pending entries, either straight to the target or through
 * the ferry. Retry puts failed entries back to a pending status until a retry limit, and the last
 * job trims the ferry's per-day cache of queue ids. Each cron expression comes from a
 * myapps.sync.scheduled property, and the methods share no state beyond the injected services.
 */
package com.synefen.backend.scheduling;

import com.synefen.backend.domain.syncs.services.CleanQueuesCacheService;
import com.synefen.backend.domain.syncs.services.DataSyncQueueService;
import com.synefen.backend.domain.syncs.services.FormTableSyncService;
import com.synefen.backend.domain.syncs.services.RetryDataService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class FormDataSyncTask {

    private static final Logger log = LoggerFactory.getLogger(FormDataSyncTask.class);

    @Autowired
    private FormTableSyncService formTableSyncService;

    @Autowired
    @Qualifier("DataSyncQueueServiceImpl")
    private DataSyncQueueService directSyncQueueService;

    @Autowired
    @Qualifier("FtpDataSyncQueueServiceImpl")
    private DataSyncQueueService ftpSyncQueueService;

    @Autowired
    private RetryDataService retryDataService;

    @Autowired
    private CleanQueuesCacheService cleanQueuesCacheService;

    @Scheduled(cron = "${myapps.sync.scheduled.export}")
    public void export() {
        log.info("===================================表单数据导出到同步队列定时任务===================================");
        formTableSyncService.dispatch();
        log.info("===================================表单数据导出到同步队列任务结束===================================");
    }

    @Scheduled(cron = "${myapps.sync.scheduled.direct}")
    public void dispatchDirect() {
        log.info("===================================同步队列直接推送定时任务===================================");
        // Within one run, data is dispatched before files, and the ferry job keeps the same order.
        directSyncQueueService.dispatchData();
        directSyncQueueService.dispatchFile();
        log.info("===================================同步队列直接推送任务结束===================================");
    }

    @Scheduled(cron = "${myapps.sync.scheduled.ferry}")
    public void dispatchFerry() {
        log.info("===================================同步队列摆渡推送定时任务===================================");
        // The ferry service applies per-region call limits and the per-day id cache, so one run
        // may leave some queues pending for a later run.
        ftpSyncQueueService.dispatchData();
        ftpSyncQueueService.dispatchFile();
        log.info("===================================同步队列摆渡推送任务结束===================================");
    }

    @Scheduled(cron = "${myapps.sync.scheduled.retry}")
    public void retry() {
        log.info("===================================同步队列失败重试定时任务===================================");
        // Nothing is sent here: failed entries only get a pending status back (Error to
        // Initialize, ErrorViaFTP to SyncViaFTP), and the next dispatch run sends them.
        retryDataService.retrySync();
        log.info("===================================同步队列失败重试任务结束===================================");
    }

    @Scheduled(cron = "${myapps.sync.scheduled.clean-cache}")
    public void cleanQueuesCache() {
        log.info("===================================清理摆渡队列ID缓存定时任务===================================");
        // Only cache entries of earlier days are dropped; the current day's ids stay, so queues
        // the ferry already received today are not sent again.
        cleanQueuesCacheService.cleanQueuesCache();
        log.info("===================================清理摆渡队列ID缓存任务结束===================================");
    }
}
