package com.synefen.backend.entity;

import com.baomidou.mybatisplus.annotation.TableField;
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
@TableName(value = "signature_queues_document")
public class SignatureQueuesDocument {

    //主键
    @TableId("ID")
    private String id;
    //创建时间
    @TableField("created")
    private Date created;
    //上次修改时间
    @TableField("lastmodified")
    private Date lastmodified;
    //文书地址
    @TableField("file_url")
    private String file_url;
    //文书坐标
    @TableField("stamp_xy")
    private String stamp_xy;
    //文书状态
    @TableField("status")
    private String status;
    //业务名称
    @TableField("business_name")
    private String business_name;
    //业务类型
    @TableField("business_type")
    private String business_type;
    //业务id
    @TableField("business_id")
    private String business_id;
    //处理结果
    @TableField("processed_result")
    private String processed_result;
}
