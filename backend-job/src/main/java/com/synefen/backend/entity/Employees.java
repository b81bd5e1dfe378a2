/*
 * Entity for rows of the employees table: a staff member's identity, contact details, company
 * domain, hire date and supervising police office, mapped by field name.
 */
package com.synefen.backend.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.Date;

/**
 * 职员表
 */
@Data
@TableName("employees")
public class Employees {

    private String idNo;

    private String name;

    private String phone;

    private String userId;

    private String domainId;

    /**
     * 所在公司域
     */
    private String itemDomainId;

    private String companyName;

    private Date hireDate;

    /**
     * 监管派出所
     */
    private String superviseOffice;

    private String superviseOfficeCode;
}
