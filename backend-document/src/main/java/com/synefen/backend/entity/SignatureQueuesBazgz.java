/*
 * Maps one row of the signature_queues_bazgz table for MyBatis-Plus, with every field tied to a
 * named column. Lombok generates the accessors, equals and hashCode.
 */
package com.synefen.backend.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.Date;

@Data
@TableName(value = "signature_queues_bazgz")
public class SignatureQueuesBazgz {

    /**
     * Primary key bound to the upper-case column name ID.
     */
    @TableId("ID")
    private Long id;
    @TableField("created")
    private Date created;
    @TableField("lastmodified")
    private Date lastmodified;
    @TableField("data")
    private String data;
    /**
     * Field names keep their underscores, so the Lombok accessors are named like getHead_phone and
     * setHead_phone.
     */
    @TableField("head_phone")
    private String head_phone;
    @TableField("file_url")
    private String file_url;
    @TableField("stamp_xy")
    private String stamp_xy;
    @TableField("status")
    private String status;
    @TableField("business_type")
    private String business_type;
    @TableField("business_id")
    private String business_id;
    @TableField("processed_result")
    private String processed_result;
    @TableField("jt_code")
    private String jt_code;

}
