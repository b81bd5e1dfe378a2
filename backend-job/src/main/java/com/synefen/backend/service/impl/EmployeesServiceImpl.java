/*
 * Looks up employee rows whose id_no is in the given list, keeps only those with employed equal to
 * 0, and returns all matches without paging.
 */
package com.synefen.backend.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.synefen.backend.dao.mapper.EmployeesMapper;
import com.synefen.backend.entity.Employees;
import com.synefen.backend.service.EmployeesService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class EmployeesServiceImpl extends ServiceImpl<EmployeesMapper, Employees> implements EmployeesService {

    private final static Logger log = LoggerFactory.getLogger(EmployeesServiceImpl.class);

    @Override
    public List<Employees> findByItemDocumentIdList(List<String> itemDocumentIdList) {

        QueryWrapper<Employees> queryWrapper = new QueryWrapper<>();
        queryWrapper.in("id_no", itemDocumentIdList);
        // This condition is joined to the IN clause with AND, so an id_no in the list is left out
        // whenever its employed value is anything other than 0.
        queryWrapper.eq("employed", 0);

        return list(queryWrapper);
    }
}
