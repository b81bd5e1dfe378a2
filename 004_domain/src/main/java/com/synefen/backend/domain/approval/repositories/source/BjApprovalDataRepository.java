package com.synefen.backend.domain.approval.repositories.source;

import com.synefen.backend.domain.approval.entities.source.BjApprovalDataEntity;

import org.springframework.data.jpa.repository.JpaRepository;

public interface BjApprovalDataRepository extends JpaRepository<BjApprovalDataEntity, String> {

}
