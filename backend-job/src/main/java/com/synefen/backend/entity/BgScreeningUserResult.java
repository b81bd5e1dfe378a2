/*
 * Entity for problem-person records in bg_screening_user_results, where each field names its
 * column explicitly, for example compareTime reads COMPARETIME and lastModified reads
 * lastmodified. The type field holds a single question code (1, 2 or 3), unlike the bit sum kept
 * in BgScreeningUser.
 */
package com.synefen.backend.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.Date;

/**
 * 背筛用户结果表(问题人员记录)
 */
@Data
@TableName("bg_screening_user_results")
public class BgScreeningUserResult {

    /**
     * The key column is named pkId, and the database fills it by auto increment on insert.
     */
    @TableId(value = "pkId", type = IdType.AUTO)
    private Long pkId;

    @TableField("ID")
    private String id;

    /**
     * 问题类型: 1 在逃, 2 吸毒, 3 重点
     */
    @TableField("TYPE")
    private Integer type;

    @TableField("CREATED")
    private Date created;

    @TableField("lastmodified")
    private Date lastModified;

    @TableField("firstcompareTime")
    private Date firstCompareTime;

    @TableField("COMPARETIME")
    private Date compareTime;

    /**
     * domainId reads DOMAINID, while companyId below reads the separate DOMAIN_ID column, so the
     * two fields map to different columns.
     */
    @TableField("DOMAINID")
    private String domainId;

    /**
     * questionType is held as text here, while type is an Integer.
     */
    @TableField("QUESTIONTYPE")
    private String questionType;

    @TableField("USERID")
    private String userId;

    @TableField("SECURITYNAME")
    private String securityName;

    @TableField("DOCUMENTID")
    private String documentId;

    @TableField("PHONE")
    private String phone;

    @TableField("COMPANYNAME")
    private String companyName;

    /**
     * 公司(企业域)编号
     */
    @TableField("DOMAIN_ID")
    private String companyId;

    @TableField("REGISTERPOLICEADDRESS")
    private String registerPoliceAddress;

    @TableField("REGISTERPOLICEADDRESSID")
    private String registerPoliceAddressId;

    @TableField("POLICESTATUS")
    private String policeStatus;

    @TableField("WORKSTATUS")
    private String workStatus;

    @TableField("COMPANYSTATUS")
    private String companyStatus;

    @TableField("Entry_Time")
    private Date entryTime;

    @TableField("CAPTURESTATUS")
    private Integer captureStatus;

    /**
     * Count and status columns are plain Integers and may be null when a row leaves them unset.
     */
    @TableField("SCREENINGCOUNT")
    private Integer screeningCount;
}
