/*
 * JPA mapping of meta_datasources: an id plus a connection config stored as JSON text;
 * FormMetaEntity links to it.
 */
package com.synefen.runtime.domain.metas.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;

/**
 * 数据源元数据
 */
@Entity
@Getter
@Table(name = "meta_datasources")
public class DataSourceMetaEntity {
    @Id
    private String id;

    /** 连接配置(JdbcConnectionSnapshot 的 JSON) */
    @Column(columnDefinition = "TEXT")
    private String config;
}
