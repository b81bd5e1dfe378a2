/*
 * Contract with a single no-argument dispatch operation for form table processing.
 */
package com.synefen.backend.domain.syncs.services;

/**
 * 表单处理的任务
 */
public interface FormTableSyncService {

    void dispatch() ;
}
