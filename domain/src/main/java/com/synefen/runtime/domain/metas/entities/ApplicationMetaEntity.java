/*
 * JPA mapping of meta_applications exposing only the id; ApplicationMetaRepository loads it by
 * that id.
 */
package com.synefen.runtime.domain.metas.entities;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;

/**
 * 应用元数据
 */
@Entity
@Getter
@Table(name = "meta_applications")
public class ApplicationMetaEntity {
    @Id
    private String id;
}
