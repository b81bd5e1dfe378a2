/*
 * Mutable pair of a URL string and untyped form data.
 */
package com.synefen.backend.domain.syncs.dtos;

import lombok.Data;

@Data
public class SharedConvertDto {
  private String tempUrl;
  private Object formData;
}
