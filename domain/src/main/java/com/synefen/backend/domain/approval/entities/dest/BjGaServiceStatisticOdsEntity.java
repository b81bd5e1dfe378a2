package com.synefen.backend.domain.approval.entities.dest;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * bjga_service_statistic_ods
 */
@Entity
@Table(name = "bjga_service_statistic_ods")
@Data
public class BjGaServiceStatisticOdsEntity {

  /**
   * 项目号
   */
  @Id
  @Column(name = "projectno")
  private String projectNo;

  /**
   * 业务名称
   */
  @Column(name = "task_name")
  private String taskName;

  /**
   * 来源
   */
  @Column(name = "task_type")
  private int taskType = 1;

  /**
   * 申请人名称
   */
  @Column(name = "applyer_name")
  private String applyerName;

  /**
   * 申请人身份证号
   */
  @Column(name = "applyer_code")
  private String applyerCode;

  /**
   * 单位名称
   */
  @Column(name = "orgname")
  private String orgName;

  /**
   * 派出所
   */
  @Column(name = "police_station")
  private String policeStation;

  /**
   * 办理状态
   */
  @Column(name = "transaction_state")
  private int transactionState;

  /**
   * 提交时间
   */
  @Column(name = "apply_date")
  @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
  private Date applyDate;

}
