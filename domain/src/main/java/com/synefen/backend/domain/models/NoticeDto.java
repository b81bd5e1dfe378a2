/*
 * JPA entity mapped to sys_notices that carries only its id, read through a Lombok getter.
 */
package com.synefen.backend.domain.models;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;

/**
 * 通知
 */
@Entity
@Getter
@Table(name = "sys_notices")
public class NoticeDto {
    @Id
    private String id;
}
