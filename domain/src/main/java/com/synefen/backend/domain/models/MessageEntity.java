/*
 * JPA entity mapped to sys_messages that exposes only its id column through a getter.
 */
package com.synefen.backend.domain.models;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;

/**
 * 消息
 */
@Entity
@Getter
@Table(name = "sys_messages")
public class MessageEntity {
    @Id
    private String id;
}
