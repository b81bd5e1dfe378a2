package com.synefen.runtime.domain.snapshoots.enums;

/**
 * 同步目标的类型
 */
public enum SyncTargetType {
    /** 直接推送到目标API */
    Direct2V5,
    /** 经摆渡服务推送到监管机构 */
    SyncViaFTP
}
