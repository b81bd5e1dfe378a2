/*
 * Lombok-generated data holder for one authentication record. Field names mix camel case and snake
 * case, and the generated accessor names follow each field exactly as written.
 */
package com.synefen.backend.domain.auth.dtos;

import java.util.Date;

import lombok.Data;

@Data
public class AuthLog {
    private String idNumber;
    private String securityName;
    private String imgPath;
    private Date authDate;
    private String authResult;
    private  String authStatus;
    private String address;
    private String organization_id;
    private String domain_id;
    private String companyName;
    private String registerPoliceAddress;
    private String registerPoliceAddressID;
    private String phone;
    private String entryTime;
}
