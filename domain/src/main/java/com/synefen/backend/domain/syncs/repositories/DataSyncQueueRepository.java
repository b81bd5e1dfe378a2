/*
 * Paged JPQL lookups that pick sync queues for the push jobs. Separate status columns drive data
 * (status) and attachments (fileSyncStatus), and each is split into direct, via-FTP and retry
 * queries, all ordered oldest createdTime first.
 */
package com.synefen.backend.domain.syncs.repositories;

import com.synefen.runtime.domain.syncs.entities.DataSyncQueueEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * The pending queries skip queues whose size is 0, while the retry queries do not filter on size.
 * Data and file retries share one retryCount, so they count against the same limit. Example: with
 * MAX_RETRY_COUNT 3, retryCount 0, 1 and 2 qualify.
 */
public interface DataSyncQueueRepository extends JpaRepository<DataSyncQueueEntity, String> {

    /**
     * Fully qualified enum prefix. Appending a constant name such as Initialize gives a JPQL enum
     * literal, so the names appended here must match SyncProcessStatus constants exactly.
     */
    String STATUS = "com.synefen.runtime.domain.syncs.enums.SyncProcessStatus.";

    /** 待直接推送的数据 */
    @Query("select q from DataSyncQueueEntity q where q.size > 0 and q.status = " + STATUS + "Initialize order by q.createdTime")
    Page<DataSyncQueueEntity> getPendingData(Pageable pageable);

    /** 待直接推送的文件 */
    @Query("select q from DataSyncQueueEntity q where q.size > 0 and q.fileSyncStatus = " + STATUS + "Initialize order by q.createdTime")
    Page<DataSyncQueueEntity> getPendingFiles(Pageable pageable);

    /** 待经摆渡推送的数据 */
    @Query("select q from DataSyncQueueEntity q where q.size > 0 and q.status = " + STATUS + "SyncViaFTP order by q.createdTime")
    Page<DataSyncQueueEntity> getPendingFtpData(Pageable pageable);

    /** 待经摆渡推送的文件 */
    @Query("select q from DataSyncQueueEntity q where q.size > 0 and q.fileSyncStatus = " + STATUS + "SyncViaFTP order by q.createdTime")
    Page<DataSyncQueueEntity> getPendingFtpFilesData(Pageable pageable);

    /** 数据推送失败、未超过重试次数(DataSyncQueueEntity.MAX_RETRY_COUNT)的队列 */
    @Query("select q from DataSyncQueueEntity q where q.status in (" + STATUS + "Error, " + STATUS + "ErrorViaFTP)"
            + " and q.retryCount < " + DataSyncQueueEntity.MAX_RETRY_COUNT + " order by q.createdTime")
    Page<DataSyncQueueEntity> getRetryableQueueData(Pageable pageable);

    /** 文件推送失败、未超过重试次数(DataSyncQueueEntity.MAX_RETRY_COUNT)的队列 */
    @Query("select q from DataSyncQueueEntity q where q.fileSyncStatus in (" + STATUS + "Error, " + STATUS + "ErrorViaFTP)"
            + " and q.retryCount < " + DataSyncQueueEntity.MAX_RETRY_COUNT + " order by q.createdTime")
    Page<DataSyncQueueEntity> getRetryableQueueFile(Pageable pageable);
}
