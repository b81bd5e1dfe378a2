/*
 * MyBatis-Plus service implementation for screening execution-log rows; it adds nothing to the
 * inherited CRUD and batch methods, and the screening service uses its saveBatch to store one log
 * row per screened subject.
 */
package com.synefen.backend.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.synefen.backend.dao.mapper.BgScreeningUserExecLogMapper;
import com.synefen.backend.entity.BgScreeningUserExecLog;
import com.synefen.backend.service.BgScreeningUserExecLogService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 背筛用户执行记录表 服务实现类
 * </p>
 *
 */
@Service
public class BgScreeningUserExecLogServiceImpl extends ServiceImpl<BgScreeningUserExecLogMapper, BgScreeningUserExecLog> implements BgScreeningUserExecLogService {
    private static final Logger log = LoggerFactory.getLogger(BgScreeningUserExecLogServiceImpl.class);
}
