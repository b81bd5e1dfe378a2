/*
 * Spring Data repository for sync settings; besides standard CRUD it offers findAllOnline.
 */
package com.synefen.runtime.domain.metas.repositories;

import com.synefen.runtime.domain.metas.entities.FormSyncMetaEntity;

import java.util.Collection;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * The JPQL compares online to the TRUE constant, so rows whose online value is FALSE or null are
 * excluded.
 */
public interface FormSyncMetaRepository extends JpaRepository<FormSyncMetaEntity, String> {

    /**
     * 所有启用了的表单同步设置
     */
    @Query("select f from FormSyncMetaEntity f where f.online = com.synefen.runtime.domain.enums.BooleanStatus.TRUE")
    Collection<FormSyncMetaEntity> findAllOnline();
}
