/*
 * Pairs a map key with a FormSyncTargetConfigSnapshot in a Lombok data bean that has generated
 * accessors, equals/hashCode and both constructors.
 */
package com.synefen.backend.domain.snapshoots;

import com.synefen.runtime.domain.snapshoots.FormSyncTargetConfigSnapshot;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * (FormSyncTargetConfigCompositeSnapshot)复合bean
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FormSyncTargetConfigCompositeSnapshot {

    private String mapKey;

    private FormSyncTargetConfigSnapshot targetConfig;

    /**
     * A static factory that passes both values straight to the all-args constructor.
     */
    public static FormSyncTargetConfigCompositeSnapshot create(String mapKey, FormSyncTargetConfigSnapshot targetConfig) {
        return new FormSyncTargetConfigCompositeSnapshot(mapKey, targetConfig);
    }
}
