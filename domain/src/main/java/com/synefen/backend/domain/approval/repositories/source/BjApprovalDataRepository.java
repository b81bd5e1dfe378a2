/*
 * Spring Data derives both queries from the method names. The first reads a half-open window
 * [from, to) on created_time; the second reads everything from a start time onward.
 */
package com.synefen.backend.domain.approval.repositories.source;

import com.synefen.backend.domain.approval.entities.source.BjApprovalDataEntity;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface BjApprovalDataRepository extends JpaRepository<BjApprovalDataEntity, String> {

  /**
   * 创建时间在 [from, to) 内的审批数据
   */
  List<BjApprovalDataEntity> findAllByCreatedTimeGreaterThanEqualAndCreatedTimeLessThan(Date from, Date to);

  /**
   * 创建时间不早于 from 的审批数据
   */
  List<BjApprovalDataEntity> findAllByCreatedTimeGreaterThanEqual(Date from);

}
