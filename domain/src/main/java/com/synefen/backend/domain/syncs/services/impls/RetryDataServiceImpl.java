/*
 * Resets retryable sync queue entries in two passes, first record data and then file status, each
 * reading the first page of at most 100 rows from the repository and saving the same page back.
 * Whether or not either pass throws, a sync data event is published afterwards.
 */
package com.synefen.backend.domain.syncs.services.impls;

import com.synefen.backend.domain.syncs.events.SyncDataApplicationEvent;
import com.synefen.backend.domain.syncs.repositories.DataSyncQueueRepository;
import com.synefen.backend.domain.syncs.services.RetryDataService;
import com.synefen.runtime.domain.syncs.entities.DataSyncQueueEntity;
import com.synefen.runtime.domain.syncs.enums.SyncProcessStatus;

import java.util.Date;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * <p>重试同步数据的服务实现</p>
 */
@Service
public class RetryDataServiceImpl implements RetryDataService {

    private final DataSyncQueueRepository dataSyncQueueRepository;
    private final ApplicationEventPublisher applicationEventPublisher;

    /**
     * 构造函数注入，依赖是2个
     *
     * @param dataSyncQueueRepository 同步数据仓储
     * @param applicationEventPublisher      事件发布器
     */
    public RetryDataServiceImpl(DataSyncQueueRepository dataSyncQueueRepository,
                                ApplicationEventPublisher applicationEventPublisher) {
        this.dataSyncQueueRepository = dataSyncQueueRepository;
        this.applicationEventPublisher = applicationEventPublisher;
    }

    @Override
    public void retrySync() {
        // The try/finally makes the event go out even when a query or save fails; any exception
        // still reaches the caller once the event is published.
        try {
            // 重试推送数据
            Page<DataSyncQueueEntity> dataSyncQueueEntities = this.dataSyncQueueRepository.getRetryableQueueData(Pageable.ofSize(100));
            // Each entry's retry note carries the current time in Date.toString form.
            dataSyncQueueEntities.forEach(entity -> entity.retry(String.format("执行同步数据的重试操作:%s", new Date())));
            this.dataSyncQueueRepository.saveAll(dataSyncQueueEntities);
            // 重试推送附件（不是调用FTP， 只是附件的状态)
            dataSyncQueueEntities = this.dataSyncQueueRepository.getRetryableQueueFile(Pageable.ofSize(100));
            // An entry whose status is Error goes back to Initialize, and any other entry from
            // this query goes to SyncViaFTP; its current file sync result is passed back
            // unchanged.
            dataSyncQueueEntities.forEach(entity -> entity.changeFileSyncStatusAndRetryCount((entity.getStatus() == SyncProcessStatus.Error ? SyncProcessStatus.Initialize : SyncProcessStatus.SyncViaFTP), entity.getFileSyncResult()));
            this.dataSyncQueueRepository.saveAll(dataSyncQueueEntities);
        } finally {
            this.applicationEventPublisher.publishEvent(SyncDataApplicationEvent.create("重试同步数据"));
        }
    }
}
