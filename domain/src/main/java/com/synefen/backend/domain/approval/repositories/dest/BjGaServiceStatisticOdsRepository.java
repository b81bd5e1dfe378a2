/*
 * Spring Data repository for the destination statistic table, keyed by the String projectno
 * column.
 */
package com.synefen.backend.domain.approval.repositories.dest;

import com.synefen.backend.domain.approval.entities.dest.BjGaServiceStatisticOdsEntity;

import org.springframework.data.jpa.repository.JpaRepository;

public interface BjGaServiceStatisticOdsRepository
    extends JpaRepository<BjGaServiceStatisticOdsEntity, String> {

}
