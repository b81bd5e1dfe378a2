/*
 * Unchecked platform exception for invalid data or requests, with an optional underlying cause.
 */
package com.synefen.backend.core.exceptions;

/**
 * 数据或请求无效
 */
public class SaasBadException extends SaasExceptionAbstract {

    public SaasBadException(String message) {
        super(message);
    }

    public SaasBadException(String message, Throwable cause) {
        super(message, cause);
    }
}
