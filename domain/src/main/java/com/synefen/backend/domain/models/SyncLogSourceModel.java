/*
 * Maps one row of the sys_log table through JPA. Getters are public and setters protected, so
 * outside code reads fields and changes a row only through change(), which sets status and message
 * and overwrites createdTime with the current time.
 */
package com.synefen.backend.domain.models;

import com.synefen.backend.domain.enums.LogStatus;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.Getter;

@Entity
@Getter
@Table(name = "sys_log")
public class SyncLogSourceModel {
    /**
     * The database identity column assigns the id on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;
    /**
     * TEXT keeps long payloads from being cut to a default column length.
     */
    @Column(columnDefinition = "TEXT")
    private String data;

    private String name;

    /**
     * Stored as the enum ordinal, so reordering LogStatus constants changes what existing rows
     * mean.
     */
    @Enumerated(EnumType.ORDINAL)
    private LogStatus status;
    @Column(columnDefinition = "TEXT")
    private String message;
    @Column(name = "created_time")
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdTime;
    private String category;

    /**
     * Overwrites createdTime as well, so after a call the column holds the time of the latest
     * change rather than the first insert.
     */
    public void change(LogStatus status, String message) {
        setStatus(status);
        setMessage(message);
        this.createdTime = new Date();
    }

    protected void setId(long id) {
        this.id = id;
    }

    protected void setData(String data) {
        this.data = data;
    }

    protected void setName(String name) {
        this.name = name;
    }

    protected void setStatus(LogStatus status) {
        this.status = status;
    }

    protected void setMessage(String message) {
        this.message = message;
    }

    protected void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    protected void setCategory(String category) {
        this.category = category;
    }

}
