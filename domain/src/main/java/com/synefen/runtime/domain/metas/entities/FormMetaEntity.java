/*
 * JPA mapping of meta_forms linking a form id and its table name to a default data source.
 */
package com.synefen.runtime.domain.metas.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;

/**
 * 表单元数据
 */
@Entity
@Getter
@Table(name = "meta_forms")
public class FormMetaEntity {
    @Id
    private String id;

    @Column(name = "form_id")
    private String formId;

    @Column(name = "table_name")
    private String tableName;

    /**
     * EAGER, so loading a form also loads its data source row, including the config text.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "datasource_id")
    private DataSourceMetaEntity defaultDataSource;
}
