package com.synefen.runtime.domain.syncs.enums;

/**
 * 同步队列的处理状态
 */
public enum SyncProcessStatus {
    /** 待直接推送 */
    Initialize,
    /** 直接推送完成 */
    Done,
    /** 直接推送失败 */
    Error,
    /** 待经摆渡服务推送 */
    SyncViaFTP,
    /** 摆渡服务已接收 */
    DoneViaFTP,
    /** 摆渡服务推送失败 */
    ErrorViaFTP
}
