package com.synefen.backend.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.Date;

/**
 * @ClassName SignatureQueuesDocument
 * @Description 签章队列实体
 *
 */
@Data
@TableName(schema = "obpm2_security", value = "signature_queues_document")
public class SignatureQueuesDocument {

    //主键
    @TableId("ID")
    private String id;
    //创建时间
    @TableId("created")
    private Date created;
    //上次修改时间
    @TableId("lastmodified")
    private Date lastmodified;
    //文书地址
    @TableId("file_url")
    private String file_url;
    //文书坐标
    @TableId("stamp_xy")
    private String stamp_xy;
    //文书状态
    @TableId("status")
    private String status;
    //业务名称
    @TableId("business_name")
    private String business_name;
    //业务类型
    @TableId("business_type")
    private String business_type;
    //业务id
    @TableId("business_id")
    private String business_id;
    //处理结果
    @TableId("processed_result")
    private String processed_result;
}
