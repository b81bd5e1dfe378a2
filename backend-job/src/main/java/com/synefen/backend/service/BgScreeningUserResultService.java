package com.synefen.backend.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.synefen.backend.entity.BgScreeningUserResult;

import java.util.List;

/**
 * <p>
 * 背筛用户结果表 服务类
 * </p>
 *
 */
public interface BgScreeningUserResultService extends IService<BgScreeningUserResult> {

    /**
     * 根据身份证号码查询已存在的问题记录
     * @param idnumList 身份证号码
     */
    List<BgScreeningUserResult> findByIdnumList(List<String> idnumList);
}
