/*
 * Selects batches of background-screening users through MyBatis-Plus: users never screened, users
 * whose last screening is at least a given number of days old, and users matched by ID number. The
 * first two queries fetch only page one of the requested size, so each returns at most count rows.
 * Both also require a non-null idnum and enabled equal to 1.
 */
package com.synefen.backend.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.synefen.backend.dao.mapper.BgScreeningUserMapper;
import com.synefen.backend.entity.BgScreeningUser;
import com.synefen.backend.service.BgScreeningUserService;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class BgScreeningUserServiceImpl extends ServiceImpl<BgScreeningUserMapper, BgScreeningUser> implements BgScreeningUserService {

    private final static Logger log = LoggerFactory.getLogger(BgScreeningUserServiceImpl.class);

    @Override
    public List<BgScreeningUser> findNewRecruitUser(int count) {

        // Page 1 with size count caps the result at count rows. No ordering is set, so the
        // database decides which matching rows come back.
        IPage<BgScreeningUser> pageParam = new Page<>(1, count);
        QueryWrapper<BgScreeningUser> queryWrapper = new QueryWrapper<>();
        queryWrapper.isNotNull("idnum");
        queryWrapper.eq("enabled", 1);
        queryWrapper.isNull("last_background_screening_time");

        IPage<BgScreeningUser> page = page(pageParam, queryWrapper);

        return page.getRecords();
    }

    @Override
    public List<BgScreeningUser> findIntervalsUser(int day, int count) {

        IPage<BgScreeningUser> pageParam = new Page<>(1, count);

        QueryWrapper<BgScreeningUser> queryWrapper = new QueryWrapper<>();
        queryWrapper.isNotNull("idnum");
        queryWrapper.eq("enabled", 1);

        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        // Calendar is lenient by default, so a negative day of year rolls back into the previous
        // year. For example, on day 10 with day set to 30, DAY_OF_YEAR becomes -20, which
        // normalizes to a date in the previous December at the same time of day.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - day);

        // In SQL a null last_background_screening_time never satisfies this comparison, so
        // never-screened users come only from findNewRecruitUser.
        queryWrapper.le("last_background_screening_time", calendar.getTime());

        IPage<BgScreeningUser> page = page(pageParam, queryWrapper);

        return page.getRecords();
    }

    @Override
    public List<BgScreeningUser> findByIdnumList(List<String> idnumList) {

        QueryWrapper<BgScreeningUser> queryWrapper = new QueryWrapper<>();
        // Returns every matching row, with no page limit and no enabled filter.
        queryWrapper.in("idnum", idnumList);
        return list(queryWrapper);
    }
}
