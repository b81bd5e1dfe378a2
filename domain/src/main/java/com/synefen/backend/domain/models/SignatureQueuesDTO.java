/*
 * JPA entity for the signature_queues table, with Lombok accessors. The String id has no
 * generation strategy, so it must be set before saving. Status is held as an int.
 */
package com.synefen.backend.domain.models;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Data
@Table(name = "signature_queues")
public class SignatureQueuesDTO {
    @Id
    private String id;
    private String template_url;
    private String data;
    private int status;
    private String business_id;
    private Date createdTime;
    private Date last_processed_time;
    private Date certificatedate;
    private String last_processed_result;
    private String jt_code;
    private String version;

}
