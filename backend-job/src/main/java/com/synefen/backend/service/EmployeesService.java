package com.synefen.backend.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.synefen.backend.entity.Employees;

import java.util.List;

/**
 * <p>
 * 入职人员表 服务类
 * </p>
 *
 */
public interface EmployeesService extends IService<Employees> {

    /**
     * 根据身份证号码查询员工集合
     * @param itemDocumentIdList 身份证号码
     */
    List<Employees> findByItemDocumentIdList(List<String> itemDocumentIdList);

}
