/*
 * Spring Data repository over the document signature queue. It pages signed licence originals that
 * still lack a jt_code or are marked 废止, looks up the latest signed record of one business and
 * type, and writes jt_code results. The default methods compute query arguments, a five-minute
 * cutoff or a one-row page, and delegate to the @Query methods.
 */
package com.synefen.backend.domain.repositories;

import com.synefen.backend.domain.models.SignatureQueuesDocument;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

/**
 * 文书签章队列 signature_queues_document
 */
public interface SignatureQueuesDocumentRepository extends JpaRepository<SignatureQueuesDocument, Long> {

    /**
     * 已签章满5分钟且未靓证的许可证正本(业务类型 15/25/45/55/65)
     */
    default Page<SignatureQueuesDocument> pageQueuesBy5Minute(int status, Pageable pageable) {
        // The cutoff is now minus 300000 ms: at 10:05:00 it passes 10:00:00, so rows modified at
        // 10:00:00 or earlier qualify.
        return pageQueuesModifiedBefore(status, new Date(System.currentTimeMillis() - 5 * 60 * 1000L), pageable);
    }

    /**
     * The business type codes are the DocumentType values compared as strings; a null jt_code and
     * an empty one both count as missing; the oldest modification comes first.
     */
    @Query("select d from SignatureQueuesDocument d where d.status = :status and (d.jt_code is null or d.jt_code = '') "
            + "and d.business_type in ('15','25','45','55','65') and d.lastmodified <= :before order by d.lastmodified asc")
    Page<SignatureQueuesDocument> pageQueuesModifiedBefore(@Param("status") int status, @Param("before") Date before, Pageable pageable);

    /**
     * 标记为废止(jt_code='废止')的许可证正本
     */
    @Query("select d from SignatureQueuesDocument d where d.status = :status and d.jt_code = '废止' "
            + "and d.business_type in ('15','25','45','55','65') order by d.lastmodified asc")
    Page<SignatureQueuesDocument> pageQueuesByCodeFZ(@Param("status") int status, Pageable pageable);

    /**
     * 同一业务下指定类型(副本)最近一条已签章记录
     */
    default SignatureQueuesDocument getSignatureQueuesDocument(String businessId, String businessType) {
        // A one-row page ordered by id descending gives at most the highest-id signed row; an
        // empty result becomes null.
        return findSigned(businessId, businessType, PageRequest.of(0, 1)).stream().findFirst().orElse(null);
    }

    @Query("select d from SignatureQueuesDocument d where d.business_id = :businessId and d.business_type = :businessType "
            + "and d.status = 1 order by d.id desc")
    List<SignatureQueuesDocument> findSigned(@Param("businessId") String businessId, @Param("businessType") String businessType, Pageable pageable);

    /**
     * Writing lastmodified also changes where the row falls relative to the five-minute cutoff
     * used above; returns the number of rows whose id matched.
     */
    @Transactional
    @Modifying
    @Query("update SignatureQueuesDocument d set d.jt_code = :jtCode, d.lastmodified = :time, d.processed_result = :result where d.id = :id")
    int updateJtCode(@Param("jtCode") String jtCode, @Param("time") Date time, @Param("result") String result, @Param("id") Long id);
}
