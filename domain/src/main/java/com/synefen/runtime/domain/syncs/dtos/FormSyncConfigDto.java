/*
 * Bundles a form sync id, its map key, the target config snapshot and another target app into one
 * object that create fills in a single call, storing each argument as given.
 */
package com.synefen.runtime.domain.syncs.dtos;

import com.synefen.runtime.domain.snapshoots.FormSyncTargetConfigSnapshot;

import lombok.Data;

/**
 * 随队列保存的表单同步配置
 */
@Data
public class FormSyncConfigDto {
    private String formSyncId;
    private String mapKey;
    private FormSyncTargetConfigSnapshot targetConfig;
    private String otherTargetApp;

    public static FormSyncConfigDto create(String formSyncId, String mapKey,
                                           FormSyncTargetConfigSnapshot targetConfig, String otherTargetApp) {
        FormSyncConfigDto dto = new FormSyncConfigDto();
        dto.setFormSyncId(formSyncId);
        dto.setMapKey(mapKey);
        dto.setTargetConfig(targetConfig);
        dto.setOtherTargetApp(otherTargetApp);
        return dto;
    }
}
