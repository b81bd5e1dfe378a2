/*
 * Unchecked platform exception for data that cannot be found, carrying only a message.
 */
package com.synefen.saas.core.exceptions;

import com.synefen.backend.core.exceptions.SaasExceptionAbstract;

/**
 * 找不到数据
 */
public class SaasNofoundException extends SaasExceptionAbstract {

    public SaasNofoundException(String message) {
        super(message);
    }
}
