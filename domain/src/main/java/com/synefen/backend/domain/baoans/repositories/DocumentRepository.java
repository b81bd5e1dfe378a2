/*
 * Loads DocumentDTO rows whose ids appear in the given collection, using a JPQL IN query.
 */
package com.synefen.backend.domain.baoans.repositories;

import com.synefen.backend.domain.baoans.models.DocumentDTO;

import java.util.Collection;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.Repository;

public interface DocumentRepository extends Repository<DocumentDTO, String> {
    @Query("select d from DocumentDTO d where d.id in (?1)")
    Collection<DocumentDTO> getAll(Collection<String> ids);
}
