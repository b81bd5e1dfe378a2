/*
 * Spring Data repository over the qualification certificate signature queue. It pages rows by
 * status for processing, retries signed rows still lacking a jt_code after five minutes, and pages
 * rows marked 废止. It also reads single columns by id and runs updates that record status, jt_code
 * and the last processing time and result. Each modifying method opens a transaction when called
 * without one and returns the affected row count.
 */
package com.synefen.backend.domain.repositories;

import com.synefen.backend.domain.models.SignatureQueuesDTO;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

/**
 * 资格证签章队列 signature_queues
 */
public interface SignatureQueuesRepository extends JpaRepository<SignatureQueuesDTO, String> {

    /**
     * 按状态分页取队列(先进先出)
     */
    @Query("select q from SignatureQueuesDTO q where q.status = :status order by q.createdTime asc")
    Page<SignatureQueuesDTO> pageQueues(@Param("status") int status, Pageable pageable);

    /**
     * 已签章满5分钟且未靓证的队列(靓证中的请求5分钟无结果时再次请求)
     */
    default Page<SignatureQueuesDTO> pageQueuesBy5Minute(int status, Pageable pageable) {
        // A row last processed at 09:58 qualifies in a call at 10:03, when the cutoff is 09:58,
        // but not at 10:02, when the cutoff is 09:57.
        return pageQueuesProcessedBefore(status, new Date(System.currentTimeMillis() - 5 * 60 * 1000L), pageable);
    }

    /**
     * Rows with a null last_processed_time never satisfy the <= comparison, so they are not
     * returned.
     */
    @Query("select q from SignatureQueuesDTO q where q.status = :status and (q.jt_code is null or q.jt_code = '') "
            + "and q.last_processed_time <= :before order by q.last_processed_time asc")
    Page<SignatureQueuesDTO> pageQueuesProcessedBefore(@Param("status") int status, @Param("before") Date before, Pageable pageable);

    /**
     * 标记为废止(jt_code='废止')的已签章队列
     */
    @Query("select q from SignatureQueuesDTO q where q.status = :status and q.jt_code = '废止' order by q.last_processed_time asc")
    Page<SignatureQueuesDTO> pageQueuesByCodeFZ(@Param("status") int status, Pageable pageable);

    /**
     * Yields null when no row has the given id.
     */
    @Query("select q.business_id from SignatureQueuesDTO q where q.id = :id")
    String getBuId(@Param("id") String id);

    @Query("select q.data from SignatureQueuesDTO q where q.id = :id")
    String getData(@Param("id") String id);

    /**
     * Derived LIKE query: the caller supplies the wildcards, e.g. "%abc%"; without them only exact
     * values match.
     */
    List<SignatureQueuesDTO> findByDataLike(String data);

    /**
     * Writes status, time and result together; the returned count is the number of rows whose id
     * matched.
     */
    @Transactional
    @Modifying
    @Query("update SignatureQueuesDTO q set q.status = :status, q.last_processed_time = :time, q.last_processed_result = :result where q.id = :id")
    int updateSignature(@Param("status") int status, @Param("time") Date time, @Param("result") String result, @Param("id") String id);

    /**
     * Applies the same status, time and result to every listed id in one statement.
     */
    @Transactional
    @Modifying
    @Query("update SignatureQueuesDTO q set q.status = :status, q.last_processed_time = :time, q.last_processed_result = :result where q.id in :ids")
    int updateSignatures(@Param("status") int status, @Param("time") Date time, @Param("result") String result, @Param("ids") List<String> ids);

    /**
     * Leaves status unchanged and records only the time and message of the latest attempt.
     */
    @Transactional
    @Modifying
    @Query("update SignatureQueuesDTO q set q.last_processed_time = :time, q.last_processed_result = :result where q.id = :id")
    int updateResult(@Param("time") Date time, @Param("result") String result, @Param("id") String id);

    /**
     * Also refreshes last_processed_time, which restarts the five-minute wait in
     * pageQueuesProcessedBefore for rows whose jt_code stays empty.
     */
    @Transactional
    @Modifying
    @Query("update SignatureQueuesDTO q set q.jt_code = :jtCode, q.last_processed_time = :time, q.last_processed_result = :result where q.id = :id")
    int updateJtCode(@Param("jtCode") String jtCode, @Param("time") Date time, @Param("result") String result, @Param("id") String id);

    /**
     * 头像补偿: 在 from~to 之间因无头像失败的队列放回待签章
     */
    @Transactional
    @Modifying
    @Query("update SignatureQueuesDTO q set q.status = 0 where q.status = 2 and q.last_processed_result like '%无头像信息%' "
            + "and q.last_processed_time between :from and :to")
    int updateLastHeadPhoto(@Param("to") Date to, @Param("from") Date from);
}
