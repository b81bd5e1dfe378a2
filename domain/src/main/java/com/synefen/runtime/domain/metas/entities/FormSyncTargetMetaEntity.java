/*
 * JPA mapping of meta_form_sync_targets: an id and a JSON config text; FormSyncMetaEntity points
 * here through target_id.
 */
package com.synefen.runtime.domain.metas.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;

/**
 * 表单同步目标元数据
 */
@Entity
@Getter
@Table(name = "meta_form_sync_targets")
public class FormSyncTargetMetaEntity {
    @Id
    private String id;

    /** 目标配置(FormSyncTargetConfigSnapshot 的 JSON) */
    @Column(columnDefinition = "TEXT")
    private String config;
}
