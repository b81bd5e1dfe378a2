/*
 * Unchecked platform exception that carries only a message, with no cause.
 */
package com.synefen.backend.core.exceptions;

/**
 * 可忽略的异常: 记录后跳过当前数据
 */
public class SaasIgnoredException extends SaasExceptionAbstract {

    public SaasIgnoredException(String message) {
        super(message);
    }
}
