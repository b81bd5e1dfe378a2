/*
 * Immutable pair of a domain id and its region id, built from each query row in
 * DomainSuperviseRepositoryImpl.getRegionDomains.
 */
package com.synefen.backend.domain.repositories.dtos;

public class RegionDomainDTO {
    private final String domainId;
    private final String regionId;

    public RegionDomainDTO(String domainId, String regionId) {
        this.domainId = domainId;
        this.regionId = regionId;
    }

    /**
     * Static factory equal to the constructor.
     */
    public static RegionDomainDTO create(String domainId, String regionId) {
        return new RegionDomainDTO(domainId, regionId);
    }

    public String getDomainId() {
        return domainId;
    }

    public String getRegionId() {
        return regionId;
    }
}
