package com.synefen.backend.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.Date;

@Data
@TableName(schema = "obpm2_security", value = "signature_queues_bazgz")
public class SignatureQueuesBazgz {

    @TableId("ID")
    private Long id;
    @TableId("created")
    private Date created;
    @TableId("lastmodified")
    private Date lastmodified;
    @TableId("data")
    private String data;
    @TableId("head_phone")
    private String head_phone;
    @TableId("file_url")
    private String file_url;
    @TableId("stamp_xy")
    private String stamp_xy;
    @TableId("status")
    private String status;
    @TableId("business_type")
    private String business_type;
    @TableId("business_id")
    private String business_id;
    @TableId("processed_result")
    private String processed_result;
    @TableId("jt_code")
    private String jt_code;

}
