/*
 * MyBatis-Plus entity holding each user's latest background-screening state, keyed by an
 * auto-increment pk_id.
 */
package com.synefen.backend.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.Date;

/**
 * 背筛用户表
 */
@Data
@TableName("bg_screening_users")
public class BgScreeningUser {

    @TableId(value = "pk_id", type = IdType.AUTO)
    private Long pkId;

    /**
     * 身份证号码
     */
    private String idnum;

    /**
     * 背筛状态: 0 无问题, 1 问题人员
     */
    private Integer backgroundScreeningStatus;

    private Date lastBackgroundScreeningTime;

    /**
     * 最近一次背筛结果类型(按位: 在逃1, 吸毒2, 重点4, 精神病8)
     */
    private Integer lastBgScreeningResultStatus;

    /**
     * The result-type field just above is a bit sum, so a drug record plus a mental-illness record
     * gives 2 + 8 = 10, while this field keeps the result as text.
     */
    private String lastBgScreeningResult;

    private Date lastModifiedTime;
}
