/*
 * Screening outcome for one ID number: an abnormality flag and detail text. Lombok adds accessors,
 * and the only constructor takes idnum first.
 */
package com.synefen.backend.domain.models;

import lombok.Data;

@Data
public class ScreeningDTO {
    private String isProblem; //是否异常
    private String detail;
    private String idnum; //身份证号

    public ScreeningDTO(String idnum, String isProblem, String detail) {
        this.idnum = idnum;
        this.isProblem = isProblem;
        this.detail = detail;
    }
}
