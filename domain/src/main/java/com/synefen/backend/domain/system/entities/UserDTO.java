/*
 * Plain user record with Lombok accessors: identity, login, contact, department links, status
 * flags and twenty-five generic fields, field1 to field25.
 */
package com.synefen.backend.domain.system.entities;

import java.util.Collection;
import java.util.Date;

import lombok.Data;

/**
 * 用户
 */
@Data
public class UserDTO {
    private String id;
    private String name;
    private String loginno;
    private String loginpwd;
    private String telephone;
    private String email;
    private String domainid;
    private String defaultDepartment;
    /**
     * Each DepartmentDTO carries only an id; defaultDepartment is a separate plain string.
     */
    private Collection<DepartmentDTO> departments;
    /**
     * These are primitives, so missing values read as 0 for level and dimission and false for
     * liaisonOfficer.
     */
    private int level;
    private boolean liaisonOfficer;
    private String domainUser;
    /** 0: 离职 */
    private int dimission;
    private Date lastModifyTime;
    /**
     * Generic columns with no typed meaning here.
     */
    private String field1;
    private String field2;
    private String field3;
    private String field4;
    private String field5;
    private String field6;
    private String field7;
    private String field8;
    private String field9;
    private String field10;
    private String field11;
    private String field12;
    private String field13;
    private String field14;
    private String field15;
    private String field16;
    private String field17;
    private String field18;
    private String field19;
    private String field20;
    private String field21;
    private String field22;
    private String field23;
    private String field24;
    private String field25;
}
