/*
 * JPA entity for the signature_queues_document table, with Lombok generating getters, setters,
 * equals and hashCode. The primitive id is 0 until the identity column assigns it on insert.
 * Status is an int here, while the plain SignatureQueuesBazgz class holds it as a String.
 */
package com.synefen.backend.domain.models;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "signature_queues_document")
public class SignatureQueuesDocument {
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private long id;
  private Date created;
  private Date lastmodified;
  private String data;
  private String operator ;
  private String file_url;
  private String stamp_xy;
  private int status;
  private String business_name;
  private String business_type;
  private String business_id;
  private String processed_result;
  private String jt_code;


}
