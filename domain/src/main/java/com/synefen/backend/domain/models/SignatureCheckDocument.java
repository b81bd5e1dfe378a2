/*
 * JPA entity mapped to the signature_check_document table, with Lombok generating accessors,
 * equals and hashCode. The primitive id stays 0 until the database fills it through an identity
 * column. Status is held as an int.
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
@Table(name = "signature_check_document")
public class SignatureCheckDocument {
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private long id;
  private String business_id;
  private int status ;
  private String business_type;
  private String file_url;
  private Date created;
  private String processed_result;
}
