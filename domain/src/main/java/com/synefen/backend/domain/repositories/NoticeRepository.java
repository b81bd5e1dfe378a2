/*
 * Spring Data JPA repository for NoticeDto keyed by a String id.
 */
package com.synefen.backend.domain.repositories;

import com.synefen.backend.domain.models.NoticeDto;

import org.springframework.data.jpa.repository.JpaRepository;

public interface NoticeRepository extends JpaRepository<NoticeDto, String> {
}
