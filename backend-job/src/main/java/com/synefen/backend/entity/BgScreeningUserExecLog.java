/*
 * Entity for one screening run of a user: the user id, the ID number, type codes and short and
 * full result text, mapped to bg_screening_user_exec_log.
 */
package com.synefen.backend.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.Date;

/**
 * 背筛用户执行记录表
 */
@Data
@TableName("bg_screening_user_exec_log")
public class BgScreeningUserExecLog {

    private Long bgUserId;

    private String idnum;

    private Integer type;

    private Integer questionType;

    private String shortResult;

    private String result;

    private Date createdTime;
}
