package com.synefen.backend.domain.approval.entities.source;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 审批业务数据(源库)
 */
@Entity
@Table(name = "bj_approval_data")
@Data
public class BjApprovalDataEntity {

  /**
   * 业务编号(项目号)
   */
  @Id
  @Column(name = "id")
  private String id;

  /**
   * 业务类型
   */
  @Column(name = "type")
  private String type;

  /**
   * 申请人名称
   */
  @Column(name = "applicant_name")
  private String applicantName;

  /**
   * 申请人身份证号
   */
  @Column(name = "applicant_id_card_number")
  private String applicantIdCardNumber;

  /**
   * 单位名称
   */
  @Column(name = "org_name")
  private String orgName;

  /**
   * 派出所
   */
  @Column(name = "police_station")
  private String policeStation;

  /**
   * 审核状态
   */
  @Column(name = "audit_status")
  private String auditStatus;

  /**
   * 创建时间
   */
  @Column(name = "created_time")
  private Date createdTime;

}
