/*
 * Two-constant enum separating FILE attributes from TEXT attributes of an event source.
 */
package com.synefen.backend.domain.enums;

public enum EventSourceAttributeType {
    FILE,
    TEXT
}
