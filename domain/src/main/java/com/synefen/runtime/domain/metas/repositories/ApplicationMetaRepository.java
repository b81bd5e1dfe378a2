/*
 * Standard Spring Data CRUD for ApplicationMetaEntity keyed by a String id, with no custom
 * queries.
 */
package com.synefen.runtime.domain.metas.repositories;

import com.synefen.runtime.domain.metas.entities.ApplicationMetaEntity;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ApplicationMetaRepository extends JpaRepository<ApplicationMetaEntity, String> {
}
