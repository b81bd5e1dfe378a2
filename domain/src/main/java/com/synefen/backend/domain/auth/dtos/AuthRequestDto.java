/*
 * Lombok data holder for an authentication request's ID number, name and image path.
 */
package com.synefen.backend.domain.auth.dtos;

import lombok.Data;

@Data
public class AuthRequestDto {
    private String idNumber;
    private String securityName;
    private String imgPath;
}
