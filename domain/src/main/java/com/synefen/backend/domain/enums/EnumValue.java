/*
 * Contract for enums that expose an integer value and a description.
 */
package com.synefen.backend.domain.enums;

public interface EnumValue {
    int getValue();
    String getDesc();

}
