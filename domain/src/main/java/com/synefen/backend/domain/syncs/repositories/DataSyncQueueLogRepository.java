/*
 * JPA repository for sync log entities keyed by String. getDownloadableLogs returns one page of
 * logs whose status is WaitingForDownloading. The query sets no order, so page size and sorting
 * come only from the Pageable.
 */
package com.synefen.backend.domain.syncs.repositories;

import com.synefen.runtime.domain.syncs.entities.DataSyncLogEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface DataSyncQueueLogRepository extends JpaRepository<DataSyncLogEntity,String> {

    @Query("select u from DataSyncLogEntity u where u.status=com.synefen.runtime.domain.syncs.enums.ProcessedStatus.WaitingForDownloading")
    Page<DataSyncLogEntity> getDownloadableLogs(Pageable limit);
}
