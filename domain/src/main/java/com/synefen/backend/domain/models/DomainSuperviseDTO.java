/*
 * Pairs a domain id with its supervise region, with a create factory and a composite key built
 * from both.
 */
package com.synefen.backend.domain.models;

import lombok.Data;

/**
 * 企业(租户)与其监管归属地
 */
@Data
public class DomainSuperviseDTO {
    private String domainId;
    private SuperviseDTO supervise;

    public static DomainSuperviseDTO create(String domainId, SuperviseDTO supervise) {
        DomainSuperviseDTO dto = new DomainSuperviseDTO();
        dto.setDomainId(domainId);
        dto.setSupervise(supervise);
        return dto;
    }

    /**
     * 企业 + 归属地 唯一标识
     */
    public String getIdentityValue() {
        // Joins domainId and regionId with an underscore, e.g. "d1_r1"; a null supervise gives
        // "d1_null".
        return String.format("%s_%s", domainId, supervise == null ? null : supervise.getRegionId());
    }
}
