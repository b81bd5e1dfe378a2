/*
 * Answers the supervise lookup with one of two repository queries: the base-data entries when no
 * domain ids are given, otherwise the entries for the given ids.
 */
package com.synefen.backend.domain.services.impls;

import com.synefen.backend.domain.models.DomainSuperviseDTO;
import com.synefen.backend.domain.repositories.DomainSuperviseRepository;
import com.synefen.backend.domain.services.DomainSuperviseService;

import java.util.Collection;

import org.springframework.stereotype.Service;

@Service
public class DomainSuperviseServiceImpl implements DomainSuperviseService {

    private final DomainSuperviseRepository domainSuperviseRepository;

    public DomainSuperviseServiceImpl(DomainSuperviseRepository domainSuperviseRepository) {
        this.domainSuperviseRepository = domainSuperviseRepository;
    }

    @Override
    public Collection<DomainSuperviseDTO> getByDomainIds(Collection<String> domainIds) {
        // Null is handled like an empty collection, so the repository's id query is never called
        // without ids.
        if (domainIds == null || domainIds.isEmpty()) {
            return domainSuperviseRepository.getDomainSuperviseDTOForBaseData();
        }
        return domainSuperviseRepository.getAll(domainIds);
    }
}
