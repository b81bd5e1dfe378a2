/*
 * Stores one queue row per data file and tracks two separate status tracks. One is data sync
 * (status and result); the other is file sync (fileSyncStatus and fileSyncResult). create starts
 * both tracks at Initialize. Every status change stamps updatedTime with the current time. The
 * retry methods also add one to retryCount, while the plain change methods leave it as it is.
 */
package com.synefen.runtime.domain.syncs.entities;

import com.synefen.runtime.domain.enums.BooleanStatus;
import com.synefen.runtime.domain.syncs.enums.SyncProcessStatus;

import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.Getter;

/**
 * 数据同步队列: 一个数据文件(一页表单数据)对应一条
 */
@Entity
@Getter
@Table(name = "sync_data_queues")
public class DataSyncQueueEntity {
    /** 失败后最多重试的次数 */
    public static final int MAX_RETRY_COUNT = 5;

    @Id
    private String id;

    @Column(columnDefinition = "TEXT")
    private String name;

    /** 数据文件的元数据(SyncDataMeta 的 JSON) */
    @Column(columnDefinition = "TEXT")
    private String data;

    private int size;

    @Enumerated(EnumType.STRING)
    @Column(name = "need_sync_file")
    private BooleanStatus needSyncFile;

    @Column(name = "form_sync_id")
    private String formSyncId;

    @Column(name = "form_sync_config", columnDefinition = "TEXT")
    private String formSyncConfig;

    @Enumerated(EnumType.STRING)
    private SyncProcessStatus status;

    @Column(columnDefinition = "TEXT")
    private String result;

    @Enumerated(EnumType.STRING)
    @Column(name = "file_sync_status")
    private SyncProcessStatus fileSyncStatus;

    @Column(name = "file_sync_result", columnDefinition = "TEXT")
    private String fileSyncResult;

    @Column(name = "short_result", length = 800)
    private String shortResult;

    /** 第三方(摆渡服务)返回的消息ID */
    @Column(name = "third_party_reference_id")
    private String thirdPartyReferenceId;

    @Column(name = "retry_count")
    private int retryCount;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created_time")
    private Date createdTime;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "updated_time")
    private Date updatedTime;

    /**
     * Needed by JPA. Code should build new rows through create so the id, statuses and timestamps
     * get set.
     */
    protected DataSyncQueueEntity() {
    }

    /**
     * Each call gets a random UUID id. createdTime and updatedTime start as the same instant.
     */
    public static DataSyncQueueEntity create(String name, String data, int size, boolean needSyncFile,
                                             String formSyncId, String formSyncConfig) {
        DataSyncQueueEntity entity = new DataSyncQueueEntity();
        entity.id = UUID.randomUUID().toString();
        entity.name = name;
        entity.data = data;
        entity.size = size;
        // Stored as a BooleanStatus enum name, not as a boolean column.
        entity.needSyncFile = BooleanStatus.of(needSyncFile);
        entity.formSyncId = formSyncId;
        entity.formSyncConfig = formSyncConfig;
        entity.status = SyncProcessStatus.Initialize;
        entity.fileSyncStatus = SyncProcessStatus.Initialize;
        entity.createdTime = new Date();
        entity.updatedTime = entity.createdTime;
        return entity;
    }

    /**
     * Does not touch retryCount. Use retry when a failed attempt should be counted.
     */
    public void changeDataSyncStatus(SyncProcessStatus status, String result) {
        this.status = status;
        this.result = result;
        this.updatedTime = new Date();
    }

    public void changeFileSyncStatus(SyncProcessStatus status, String result) {
        this.fileSyncStatus = status;
        this.fileSyncResult = result;
        this.updatedTime = new Date();
    }

    /**
     * 文件同步失败后重试: 修改文件同步状态并累计重试次数
     */
    public void changeFileSyncStatusAndRetryCount(SyncProcessStatus status, String result) {
        changeFileSyncStatus(status, result);
        // The count goes up after the status change, so the row records both the new status and
        // the attempt.
        this.retryCount++;
    }

    /**
     * 数据同步失败后重试: 直接推送的回到 Initialize, 摆渡的回到 SyncViaFTP
     */
    public void retry(String result) {
        // Only ErrorViaFTP goes back to SyncViaFTP. Every other current status goes to Initialize;
        // for example, Error becomes Initialize with retryCount raised by one.
        SyncProcessStatus retryStatus = this.status == SyncProcessStatus.ErrorViaFTP
                ? SyncProcessStatus.SyncViaFTP : SyncProcessStatus.Initialize;
        changeDataSyncStatus(retryStatus, result);
        this.retryCount++;
    }

    /**
     * 记录第三方服务的处理结果与其消息ID
     */
    public void assignThirdParty(boolean dispatchFile, SyncProcessStatus status, String thirdPartyReferenceId, String result) {
        // The reference id is saved whichever track dispatchFile selects.
        this.thirdPartyReferenceId = thirdPartyReferenceId;
        if (dispatchFile) {
            changeFileSyncStatus(status, result);
        } else {
            changeDataSyncStatus(status, result);
        }
    }

    /**
     * The column is declared with length 800, and this setter does not shorten the value.
     */
    public void setShortResult(String shortResult) {
        this.shortResult = shortResult;
    }
}
