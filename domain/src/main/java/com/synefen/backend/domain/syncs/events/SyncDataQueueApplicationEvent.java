/*
 * Spring application event that carries one data sync queue entity as its source; create is a
 * shorthand for the constructor, and getDataQueueEntity casts the source back to the entity.
 */
package com.synefen.backend.domain.syncs.events;

import com.synefen.runtime.domain.syncs.entities.DataSyncQueueEntity;

import org.springframework.context.ApplicationEvent;

public class SyncDataQueueApplicationEvent extends ApplicationEvent {

    public SyncDataQueueApplicationEvent(DataSyncQueueEntity dataSyncQueueEntity) {
        super(dataSyncQueueEntity);
    }

    /**
     * The cast holds because the only constructor sets the source to a DataSyncQueueEntity.
     */
    public DataSyncQueueEntity getDataQueueEntity(){
        return (DataSyncQueueEntity) getSource();
    }

    public static SyncDataQueueApplicationEvent create(DataSyncQueueEntity dataSyncQueueEntity) {
        return new SyncDataQueueApplicationEvent(dataSyncQueueEntity) ;
    }
}
