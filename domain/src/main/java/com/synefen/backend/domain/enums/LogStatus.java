/*
 * The three states a sync log entry can hold.
 */
package com.synefen.backend.domain.enums;

/**
 * 同步日志状态
 */
public enum LogStatus {
    Initialize,
    Done,
    Error
}
