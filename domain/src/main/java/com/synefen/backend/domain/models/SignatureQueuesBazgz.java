/*
 * Plain class holding signature queue fields, with status as a String rather than an int. It has
 * no persistence or Lombok annotations.
 */
package com.synefen.backend.domain.models;

import java.util.Date;

public class SignatureQueuesBazgz {
    private Long id;
    private Date created;
    private Date lastmodified;
    private String data;
    private String head_phone;
    private String file_url;
    private String stamp_xy;
    private String status;
    private String business_type;
    private String business_id;
    private String processed_result;
    private String jt_code;
}
