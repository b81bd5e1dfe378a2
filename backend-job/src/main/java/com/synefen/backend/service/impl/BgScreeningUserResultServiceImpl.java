/*
 * MyBatis-Plus service for screening problem records, adding one lookup by ID numbers on top of
 * the inherited CRUD and batch methods.
 */
package com.synefen.backend.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.synefen.backend.dao.mapper.BgScreeningUserResultMapper;
import com.synefen.backend.entity.BgScreeningUserResult;
import com.synefen.backend.service.BgScreeningUserResultService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 背筛用户结果表 服务实现类
 * </p>
 *
 */
@Service
public class BgScreeningUserResultServiceImpl extends ServiceImpl<BgScreeningUserResultMapper, BgScreeningUserResult> implements BgScreeningUserResultService {
    private static final Logger log = LoggerFactory.getLogger(BgScreeningUserResultServiceImpl.class);

    /**
     * Returns every record whose DOCUMENTID is in the list, oldest created first; the screening
     * service relies on this order so later rows overwrite earlier ones in its keyed map.
     */
    @Override
    public List<BgScreeningUserResult> findByIdnumList(List<String> idnumList) {
        QueryWrapper<BgScreeningUserResult> queryWrapper = new QueryWrapper<>();
        // The screening service calls this only with a non-empty list.
        queryWrapper.in("DOCUMENTID",idnumList);
        // The two true flags mean the ordering is always applied and is ascending on created.
        queryWrapper.orderBy(true,true,"created");
        return list(queryWrapper);
    }
}
