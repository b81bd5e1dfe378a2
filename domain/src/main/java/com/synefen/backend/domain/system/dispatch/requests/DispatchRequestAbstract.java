/*
 * Base for dispatch requests: it fixes a dispatch type and a value snapshot at construction and
 * leaves the config key to each subclass.
 */
package com.synefen.backend.domain.system.dispatch.requests;

import com.synefen.backend.domain.system.dispatch.snapshots.ValueSnapshot;

/**
 * 数据转发请求
 */
public abstract class DispatchRequestAbstract {
    /**
     * Both fields are final and set only by the constructor; null is not checked.
     */
    private final DispatchType dispatchType;
    private final ValueSnapshot valueSnapshot;

    protected DispatchRequestAbstract(DispatchType dispatchType, ValueSnapshot valueSnapshot) {
        this.dispatchType = dispatchType;
        this.valueSnapshot = valueSnapshot;
    }

    /**
     * 转发配置的键
     */
    public abstract String getConfigKey();

    public DispatchType getDispatchType() {
        return dispatchType;
    }

    public ValueSnapshot getValueSnapshot() {
        return valueSnapshot;
    }
}
