package com.synefen.runtime.domain.snapshoots;

import lombok.Data;

/**
 * 表单同步配置(meta_form_syncs.config 的 JSON)
 */
@Data
public class FormSyncConfigSnapshot {
    /** 目标端的映射键 */
    private String mapKey;
    /** 替代监管归属地的目标应用 */
    private String otherTargetApp;
}
