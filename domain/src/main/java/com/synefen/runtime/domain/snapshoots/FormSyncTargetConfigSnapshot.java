package com.synefen.runtime.domain.snapshoots;

import com.synefen.runtime.domain.snapshoots.enums.SyncTargetType;

import java.util.Map;

import lombok.Data;

/**
 * 同步目标配置(meta_form_sync_targets.config 的 JSON)
 */
@Data
public class FormSyncTargetConfigSnapshot {
    /** 目标类型 */
    private SyncTargetType targetType;
    /** 目标API地址(直接推送) 或 摆渡服务地址 */
    private String url;
    /** 请求头 */
    private Map<String, Object> headers;
}
