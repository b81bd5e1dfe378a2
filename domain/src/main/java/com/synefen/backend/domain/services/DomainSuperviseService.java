/*
 * Declares one bulk lookup from domain ids to their supervise regions.
 */
package com.synefen.backend.domain.services;

import com.synefen.backend.domain.models.DomainSuperviseDTO;

import java.util.Collection;

public interface DomainSuperviseService {

    /**
     * 查询企业的监管归属地; 没有企业(基础数据)时返回基础数据的监管归属地
     */
    Collection<DomainSuperviseDTO> getByDomainIds(Collection<String> domainIds);
}
