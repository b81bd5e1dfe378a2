/*
 * Spring application event whose source is the plain message string passed to create.
 */
package com.synefen.backend.domain.syncs.events;

import org.springframework.context.ApplicationEvent;

public class SyncDataApplicationEvent extends ApplicationEvent {

    public SyncDataApplicationEvent(Object source) {
        super(source);
    }

    public static SyncDataApplicationEvent create(String msg) {
        return new SyncDataApplicationEvent(msg);
    }
}
