/*
 * Common unchecked base of the platform's business exceptions, so callers can catch them together
 * without declaring them.
 */
package com.synefen.backend.core.exceptions;

/**
 * 平台业务异常的基类
 */
public abstract class SaasExceptionAbstract extends RuntimeException {

    protected SaasExceptionAbstract(String message) {
        super(message);
    }

    protected SaasExceptionAbstract(String message, Throwable cause) {
        super(message, cause);
    }
}
