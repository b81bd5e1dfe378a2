/*
 * JPA mapping of one form-to-target sync setting. It eagerly joins the form and target metadata
 * and keeps the JSON config and a filter fragment as text. It also records sync progress, which in
 * code only markSyncQueue changes, since there are no setters.
 */
package com.synefen.runtime.domain.metas.entities;

import com.synefen.runtime.domain.enums.BooleanStatus;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.Getter;

/**
 * 表单同步设置: 哪张表单同步到哪个目标, 以及上次同步到的时间
 */
@Entity
@Getter
@Table(name = "meta_form_syncs")
public class FormSyncMetaEntity {
    @Id
    private String id;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "form_meta_id")
    private FormMetaEntity formMeta;

    /**
     * Loaded eagerly with the setting, like formMeta, so both config JSON strings are available
     * without another query.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "target_id")
    private FormSyncTargetMetaEntity targetMetaEntity;

    /** 同步配置(FormSyncConfigSnapshot 的 JSON) */
    @Column(columnDefinition = "TEXT")
    private String config;

    /** 附加的查询条件, 如 " and STATUS=1" */
    @Column(name = "filter_condition")
    private String filter;

    /** 是否启用 */
    @Enumerated(EnumType.STRING)
    private BooleanStatus online;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "last_synced_time")
    private Date lastSyncedTime;

    /**
     * A primitive int, 0 until markSyncQueue sets it.
     */
    @Column(name = "synced_record_count")
    private int syncedRecordCount;

    @Column(columnDefinition = "TEXT")
    private String note;

    /**
     * 标记本次同步的进度
     */
    public void markSyncQueue(Date lastSyncedTime, int syncedRecordCount, String note) {
        // All three fields are overwritten together; the change is persisted only when the entity
        // is saved or flushed in a transaction.
        this.lastSyncedTime = lastSyncedTime;
        this.syncedRecordCount = syncedRecordCount;
        this.note = note;
    }
}
