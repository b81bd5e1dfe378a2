/*
 * Five-state event status enum; its constants carry no value or description.
 */
package com.synefen.backend.domain.enums;

public enum EventStatus {
    Initialize,
    Processed,
    Done,
    Error,
    NeedNotSync
}
