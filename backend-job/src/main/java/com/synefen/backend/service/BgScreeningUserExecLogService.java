package com.synefen.backend.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.synefen.backend.entity.BgScreeningUserExecLog;

/**
 * <p>
 * 背筛用户执行记录表 服务类
 * </p>
 *
 */
public interface BgScreeningUserExecLogService extends IService<BgScreeningUserExecLog> {

}
