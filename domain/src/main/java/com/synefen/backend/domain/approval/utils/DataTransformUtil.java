/*
 * Maps source approval records one to one into destination statistic entities. It copies the id,
 * type, applicant and organisation fields and turns the text audit status into a numeric
 * transaction state. taskType is never set here, so every result keeps the entity's default of 1.
 */
package com.synefen.backend.domain.approval.utils;

import com.synefen.backend.domain.approval.entities.dest.BjGaServiceStatisticOdsEntity;
import com.synefen.backend.domain.approval.entities.source.BjApprovalDataEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

public class DataTransformUtil {

  /**
   * 转换业务数据
   *
   * @param approvalDatas 原始业务数据
   * @return 转换后的数据
   */
  public static Collection<BjGaServiceStatisticOdsEntity> trans2BjGaServiceStatisticOdsEntity(
      Collection<BjApprovalDataEntity> approvalDatas) {
    // A null or empty input returns Collections.emptyList(), which is immutable, so callers must
    // not add to the result.
    if (approvalDatas == null || approvalDatas.isEmpty()) {
      // 没有待处理的数据, 直接返回空List
      return Collections.emptyList();
    }

    // 转换数据
    final Collection<BjGaServiceStatisticOdsEntity> bjGaServiceStatisticOdsEntities = approvalDatas
        .stream()
        .map(
            approvalData -> {
              BjGaServiceStatisticOdsEntity entity = new BjGaServiceStatisticOdsEntity();
              // The source id becomes the destination primary key, so two source records with the
              // same id give entities with equal keys.
              entity.setProjectNo(approvalData.getId());
              entity.setTaskName(approvalData.getType());
              entity.setApplyerName(approvalData.getApplicantName());
              entity.setApplyerCode(approvalData.getApplicantIdCardNumber());
              entity.setOrgName(approvalData.getOrgName());
              entity.setPoliceStation(approvalData.getPoliceStation());
              // 审核状态转换为办理状态
              // 默认为3, 即不在列表中的数据
              int auditStatus = 5;
              // For example, "4" parses to 4. A null or non-numeric status throws, which leaves
              // auditStatus at 5.
              try {
                auditStatus = Integer.parseInt(approvalData.getAuditStatus());
              } catch (Exception e) {
                // 无法解析时保留默认值
              }
              // Codes 0, 1 and 4 give state 2, and codes 2 and 3 give state 1. Any other value,
              // including the fallback 5, reaches default and gives 3.
              switch (auditStatus) {
                case 0:
                case 1:
                case 4:
                  entity.setTransactionState(2);
                  break;
                case 2:
                case 3:
                  entity.setTransactionState(1);
                  break;
                default:
                  // 默认情况
                  entity.setTransactionState(3);
              }
              entity.setApplyDate(approvalData.getCreatedTime());
              return entity;
            })
        .collect(Collectors.toList());

    return bjGaServiceStatisticOdsEntities;
  }
}
