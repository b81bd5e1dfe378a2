package com.synefen.backend.domain.approval.services;

import com.synefen.backend.domain.approval.entities.dest.BjGaServiceStatisticOdsEntity;

import java.util.Collection;
import java.util.Date;

import org.springframework.transaction.annotation.Transactional;

/**
 * 审批数据推送服务
 */
public interface BjApprovalDataPushService {

  /**
   * 推送指定日期的数据
   *
   * @param date 指定的日期
   */
  void pushApprovalDataFromDate(Date date);

  /**
   * 初始化阶段推送数据
   *
   * @param date 指定日期
   */
  void pushApprovalDataInit(Date date);

  /**
   * 推送数据
   *
   * @param bjGaServiceStatisticOdsEntities 待推送的数据
   */
  @Transactional(transactionManager = "bjApprovalDestTransactionManager")
  void pushData(Collection<BjGaServiceStatisticOdsEntity> bjGaServiceStatisticOdsEntities);

}
