/*
 * Declares lookup of supervision settings, either for given domain ids or as base data with no
 * domain attached.
 */
package com.synefen.backend.domain.repositories;

import com.synefen.backend.domain.models.DomainSuperviseDTO;

import java.util.Collection;

public interface DomainSuperviseRepository {
    /**
     * 查询监管信息通过域名ID
     *
     * @param domainIds 域名ID
     */
    Collection<DomainSuperviseDTO> getAll(Collection<String> domainIds);

    /**
     * 基础档获取SuperviseDTO
     */
    Collection<DomainSuperviseDTO> getDomainSuperviseDTOForBaseData();
}
