/*
 * Package-private Lombok data holder for one screened person's fields; domainid and domain_id are
 * kept as two separate properties.
 */
package com.synefen.backend.domain.screening.service.impl;

import lombok.Data;

/**
 * 被筛人员信息(jobSql 的查询列)
 */
@Data
class PersonInfor {
    private String sId;
    private Long pkId;
    private String userId;
    private String idCard;
    private String domainid;
    private String domain_id;
    private String companyName;
    private String entryTime;
    private String phone;
    private String userName;
    private String screening;
    private Integer isFZ;
    private String questiontype;
    private String registerPoliceAddress;
    private String registerPoliceAddressID;
}
