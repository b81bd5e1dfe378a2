/*
 * Reacts to queue events by passing the event's queue entity to every DataSyncQueueService bean,
 * guarded by a local lock keyed on the entity's form sync id. The lock is entered before dispatch
 * and exited in a finally block. The services run one after another in the order of the
 * collection.
 */
package com.synefen.backend.domain.syncs.listeners;

import com.synefen.backend.domain.SimpleLocalLockComponent;
import com.synefen.backend.domain.syncs.events.SyncDataQueueApplicationEvent;
import com.synefen.backend.domain.syncs.services.DataSyncQueueService;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class SyncDataQueueEventListener implements ApplicationListener<SyncDataQueueApplicationEvent> {
    private static final Logger logger = LoggerFactory.getLogger(SyncDataQueueEventListener.class);

    private final Collection<DataSyncQueueService> dataSyncQueueServices;
    private final SimpleLocalLockComponent simpleLocalLockComponent;

    public SyncDataQueueEventListener(ApplicationContext applicationContext, SimpleLocalLockComponent simpleLocalLockComponent) {
        // Beans are looked up once, at construction, so services registered later are not
        // included.
        this.dataSyncQueueServices = applicationContext.getBeansOfType(DataSyncQueueService.class).values();
        this.simpleLocalLockComponent = simpleLocalLockComponent;
    }

    /**
     * Handle an application event.
     *
     * @param event the event to respond to
     */
    @Async
    @Override
    public void onApplicationEvent(SyncDataQueueApplicationEvent event) {
        // Keying on the form sync id lets events for different form syncs go through different
        // locks, while events that share an id go through the same lock.
        var lockSyncKeyId = event.getDataQueueEntity().getFormSyncId();

        try {
            if(simpleLocalLockComponent.enter(lockSyncKeyId)) {
                logger.info("SyncDataQueueEventListener中触发DataSyncQueue的执行({}), 表({})", lockSyncKeyId,event.getDataQueueEntity().getName());
                // Every service receives the same entity; an exception from one service stops the
                // remaining ones and propagates after the lock is exited.
                dataSyncQueueServices.forEach(dataSyncQueueService -> dataSyncQueueService.dispatch(event.getDataQueueEntity()));
            }
        } finally {
            simpleLocalLockComponent.exit(lockSyncKeyId);
        }
    }
}
