/*
 * Spring Data JPA repository for MessageEntity keyed by a String id.
 */
package com.synefen.backend.domain.repositories;

import com.synefen.backend.domain.models.MessageEntity;

import org.springframework.data.jpa.repository.JpaRepository;

public interface MessageRepository extends JpaRepository<MessageEntity, String> {
}
