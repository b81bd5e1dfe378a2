/*
 * Contract for dispatching pending data queues, pending file queues, or one given queue entity.
 */
package com.synefen.backend.domain.syncs.services;

import com.synefen.runtime.domain.syncs.entities.DataSyncQueueEntity;

public interface DataSyncQueueService {
    void dispatchData() ;
    void dispatchFile() ;
    void dispatch(DataSyncQueueEntity dataSyncQueueEntity);
}
