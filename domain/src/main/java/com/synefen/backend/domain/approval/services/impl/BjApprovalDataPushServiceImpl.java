/*
 * Copies approval records from the source database into the destination table. Each entry point
 * reads source rows by creation time, either a single day or everything since a start day. It
 * converts them with DataTransformUtil and passes the result to pushData, which writes them in one
 * saveAll call. Both entry points snap the given date to the start of its day first, so the time
 * of day passed in never matters.
 */
package com.synefen.backend.domain.approval.services.impl;

import cn.hutool.core.date.DateUtil;

import com.synefen.backend.domain.approval.entities.dest.BjGaServiceStatisticOdsEntity;
import com.synefen.backend.domain.approval.entities.source.BjApprovalDataEntity;
import com.synefen.backend.domain.approval.repositories.dest.BjGaServiceStatisticOdsRepository;
import com.synefen.backend.domain.approval.repositories.source.BjApprovalDataRepository;
import com.synefen.backend.domain.approval.services.BjApprovalDataPushService;
import com.synefen.backend.domain.approval.utils.DataTransformUtil;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 审批数据推送: 从源库读取审批数据, 转换后写入目标库 bjga_service_statistic_ods
 */
@Service
@ConditionalOnProperty(prefix = "myapps.bj-approval-data-push", name = "enable", havingValue = "true")
public class BjApprovalDataPushServiceImpl implements BjApprovalDataPushService {

  private static final Logger log = LoggerFactory.getLogger(BjApprovalDataPushServiceImpl.class);

  private final BjApprovalDataRepository bjApprovalDataRepository;

  private final BjGaServiceStatisticOdsRepository bjGaServiceStatisticOdsRepository;

  public BjApprovalDataPushServiceImpl(BjApprovalDataRepository bjApprovalDataRepository,
      BjGaServiceStatisticOdsRepository bjGaServiceStatisticOdsRepository) {
    this.bjApprovalDataRepository = bjApprovalDataRepository;
    this.bjGaServiceStatisticOdsRepository = bjGaServiceStatisticOdsRepository;
  }

  @Override
  public void pushApprovalDataFromDate(Date date) {
    // A date at 15:20 gives from = 00:00 that day and to = 00:00 the next day. The repository's
    // [from, to) window then covers exactly that calendar day.
    Date from = DateUtil.beginOfDay(date);
    Date to = DateUtil.offsetDay(from, 1);
    List<BjApprovalDataEntity> approvalDatas = bjApprovalDataRepository
        .findAllByCreatedTimeGreaterThanEqualAndCreatedTimeLessThan(from, to);
    log.info("推送{}的审批数据, 源数据条数:{}", DateUtil.formatDate(from), approvalDatas.size());
    pushData(DataTransformUtil.trans2BjGaServiceStatisticOdsEntity(approvalDatas));
  }

  @Override
  public void pushApprovalDataInit(Date date) {
    // Only the lower bound is set, so records created after today are included too.
    Date from = DateUtil.beginOfDay(date);
    List<BjApprovalDataEntity> approvalDatas = bjApprovalDataRepository
        .findAllByCreatedTimeGreaterThanEqual(from);
    log.info("初始化推送{}以来的审批数据, 源数据条数:{}", DateUtil.formatDate(from), approvalDatas.size());
    pushData(DataTransformUtil.trans2BjGaServiceStatisticOdsEntity(approvalDatas));
  }

  /**
   * The transaction manager is named explicitly because the destination database has its own
   * manager, separate from the primary one.
   */
  @Override
  @Transactional(transactionManager = "bjApprovalDestTransactionManager")
  public void pushData(Collection<BjGaServiceStatisticOdsEntity> bjGaServiceStatisticOdsEntities) {
    // Null or empty input returns before any database call, so a day with no source rows only logs
    // a line.
    if (bjGaServiceStatisticOdsEntities == null || bjGaServiceStatisticOdsEntities.isEmpty()) {
      log.info("没有待推送的审批数据");
      return;
    }
    bjGaServiceStatisticOdsRepository.saveAll(bjGaServiceStatisticOdsEntities);
    log.info("审批数据推送完成, 条数:{}", bjGaServiceStatisticOdsEntities.size());
  }
}
