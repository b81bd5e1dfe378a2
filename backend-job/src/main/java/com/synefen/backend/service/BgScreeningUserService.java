/*
 * MyBatis-Plus service over screening-subject rows, adding lookups for new-hire candidates,
 * periodic candidates and rows matching given ID numbers.
 */
package com.synefen.backend.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.synefen.backend.entity.BgScreeningUser;

import java.util.List;

/**
 * <p>
 * 背筛-人员 服务类
 * </p>
 *
 */
public interface BgScreeningUserService extends IService<BgScreeningUser> {

    /**
     * 查询新入职的背筛人员
     */
    List<BgScreeningUser> findNewRecruitUser(int count);

    /**
     * 查询定期背筛人员
     */
    List<BgScreeningUser> findIntervalsUser(int timingDay,int count);

    /**
     * Used after screening to reload subject rows for the returned ID numbers; the caller groups
     * them by ID number, so several rows per number are handled.
     */
    List<BgScreeningUser> findByIdnumList(List<String> idnumList);
}
