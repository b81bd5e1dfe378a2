/*
 * Bundles a queued sync entity, a map key, a target config snapshot and another target app name
 * into one value for sync processing; all four are fixed at construction and only read afterwards.
 */
package com.synefen.backend.domain.syncs.dtos;

import com.synefen.runtime.domain.snapshoots.FormSyncTargetConfigSnapshot;
import com.synefen.runtime.domain.syncs.entities.DataSyncQueueEntity;

/**
 * 同步参数
 */
public class DataSyncParameter {
    /**
     * Each field is final and holds exactly the reference passed to the constructor, with no copy
     * or null check.
     */
    private final DataSyncQueueEntity dataSyncQueueEntity;
    private final String              mapKey;
    private final FormSyncTargetConfigSnapshot formSyncTargetConfig;
    private final String otherTargetApp;

    public DataSyncParameter(final DataSyncQueueEntity dataSyncQueueEntity, final String mapKey, final FormSyncTargetConfigSnapshot formSyncTargetConfig, final String otherTargetApp) {
        this.dataSyncQueueEntity = dataSyncQueueEntity;
        this.formSyncTargetConfig=formSyncTargetConfig;
        this.mapKey              = mapKey;
        this.otherTargetApp      = otherTargetApp;
    }


    /**
     * Static factory that only forwards to the constructor, in the same argument order.
     */
    public static DataSyncParameter create(DataSyncQueueEntity dataSyncQueueEntity, String mapKey, FormSyncTargetConfigSnapshot formSyncTargetConfig, String otherTargetApp) {
        return new DataSyncParameter(dataSyncQueueEntity, mapKey, formSyncTargetConfig, otherTargetApp);
    }

    public DataSyncQueueEntity getDataSyncQueueEntity() {
        return dataSyncQueueEntity;
    }

    public String getMapKey() {
        return mapKey;
    }

    public FormSyncTargetConfigSnapshot getFormSyncTargetConfig() {
        return formSyncTargetConfig;
    }

    public String getOtherTargetApp() {
        return otherTargetApp;
    }
}
