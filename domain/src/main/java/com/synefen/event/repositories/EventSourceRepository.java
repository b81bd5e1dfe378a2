/*
 * Queries event_sources for one form's events of one action within a time range.
 */
package com.synefen.event.repositories;

import com.synefen.event.entities.EventSourceEntity;
import com.synefen.event.enums.EventAction;

import java.util.Collection;
import java.util.Date;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Both bounds are inclusive. With beginDate at midnight and endDate at 23:59:59.999 of the same
 * day, all events of that day match.
 */
public interface EventSourceRepository extends JpaRepository<EventSourceEntity, String> {

    /**
     * 某表单在时间段内(含两端)发生的某类事件
     */
    @Query("select e from EventSourceEntity e where e.action = :action and e.formId = :formId"
            + " and e.createdTime >= :beginDate and e.createdTime <= :endDate")
    Collection<EventSourceEntity> findAll(@Param("action") EventAction action, @Param("formId") String formId,
                                          @Param("beginDate") Date beginDate, @Param("endDate") Date endDate);
}
