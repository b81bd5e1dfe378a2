package com.synefen.runtime.domain.syncs.enums;

/**
 * 同步日志的处理状态
 */
public enum ProcessedStatus {
    /** 等待下载 */
    WaitingForDownloading
}
