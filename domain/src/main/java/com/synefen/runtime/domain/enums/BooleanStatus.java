/*
 * Two-state flag stored in entities; of maps true to TRUE and false to FALSE.
 */
package com.synefen.runtime.domain.enums;

public enum BooleanStatus {
    FALSE,
    TRUE;

    public static BooleanStatus of(boolean value) {
        return value ? TRUE : FALSE;
    }
}
