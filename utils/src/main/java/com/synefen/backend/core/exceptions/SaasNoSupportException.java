/*
 * Unchecked platform exception whose message is always the same fixed text.
 */
package com.synefen.backend.core.exceptions;

/**
 * 不支持的操作
 */
public class SaasNoSupportException extends SaasExceptionAbstract {

    public SaasNoSupportException() {
        super("不支持该操作");
    }
}
