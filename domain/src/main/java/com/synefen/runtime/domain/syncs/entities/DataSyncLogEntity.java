/*
 * Maps rows of sync_data_logs as a JPA entity with getters only, holding the id and a status
 * stored by its enum name.
 */
package com.synefen.runtime.domain.syncs.entities;

import com.synefen.runtime.domain.syncs.enums.ProcessedStatus;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;

/**
 * 数据同步日志
 */
@Entity
@Getter
@Table(name = "sync_data_logs")
public class DataSyncLogEntity {
    @Id
    private String id;

    @Enumerated(EnumType.STRING)
    private ProcessedStatus status;
}
