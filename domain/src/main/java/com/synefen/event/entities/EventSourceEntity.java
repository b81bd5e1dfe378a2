/*
 * Read-only JPA mapping of event_sources rows: each row ties an action to a form and a record,
 * with a creation timestamp.
 */
package com.synefen.event.entities;

import com.synefen.event.enums.EventAction;

import java.util.Date;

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
 * 表单数据事件(如删除记录)
 */
@Entity
@Getter
@Table(name = "event_sources")
public class EventSourceEntity {
    @Id
    private String id;

    /**
     * Stored as the constant name, so a row must hold exactly Deleted to map.
     */
    @Enumerated(EnumType.STRING)
    private EventAction action;

    @Column(name = "form_id")
    private String formId;

    @Column(name = "record_id")
    private String recordId;

    /**
     * A full timestamp, compared by EventSourceRepository.findAll.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created_time")
    private Date createdTime;
}
