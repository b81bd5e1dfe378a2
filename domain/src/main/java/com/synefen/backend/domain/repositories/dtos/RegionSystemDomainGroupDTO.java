/*
 * Collects the domain ids that resolve to one region's supervision configuration, so the
 * repository can add ids as regions are matched and later test membership.
 */
package com.synefen.backend.domain.repositories.dtos;

import com.synefen.backend.domain.models.SuperviseDTO;

import java.util.Collection;
import java.util.HashSet;

import lombok.Data;

@Data
public class RegionSystemDomainGroupDTO {
    private Collection<String> domainIds;
    /**
     * Final, so Lombok gives it a getter only, while domainIds also gets a setter that can replace
     * the whole set.
     */
    private final SuperviseDTO superviseDTO;

    public RegionSystemDomainGroupDTO(SuperviseDTO superviseDTO) {
        this.superviseDTO = superviseDTO;
        // A HashSet drops exact duplicates, but "ABC" and "abc" are stored separately; isExists
        // matches either, ignoring case.
        setDomainIds(new HashSet<>());
    }

    public void addDomainId(String domainId) {
        domainIds.add(domainId);
    }

    public boolean isExists(String domainId) {
        return this.getDomainIds().stream().anyMatch(ii -> ii.equalsIgnoreCase(domainId));
    }

    public boolean isRegionMatch(String regionId) {
        // A null argument returns false, but a null regionId in the configuration throws
        // NullPointerException.
        return this.getSuperviseDTO().getRegionId().equalsIgnoreCase(regionId);
    }

    public static RegionSystemDomainGroupDTO create(SuperviseDTO superviseDTO) {
        return new RegionSystemDomainGroupDTO(superviseDTO);
    }
}
