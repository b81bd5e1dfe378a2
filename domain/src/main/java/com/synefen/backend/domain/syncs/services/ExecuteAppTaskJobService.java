package com.synefen.backend.domain.syncs.services;

/**
 * 执行应用任务
 */
public interface ExecuteAppTaskJobService {

    /**
     * 根据taskId来执行
     */
    void executeTaskByTaskId() ;
}
