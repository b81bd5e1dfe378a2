/*
 * A department dispatch request. It passes the dispatch type and value snapshot straight to the
 * parent constructor and reports the constant "depart" as its config key.
 */
package com.synefen.backend.domain.system.dispatch.requests;

import com.synefen.backend.domain.system.dispatch.snapshots.ValueSnapshot;

/**
 * 部门的消息发布的请求
 */
public class DepartDispatchRequest extends DispatchRequestAbstract{

    public DepartDispatchRequest(DispatchType dispatchType, ValueSnapshot valueSnapshot) {
        super(dispatchType, valueSnapshot);
    }

    @Override
    public String getConfigKey() {
        // This is a fixed literal, so every department request returns the same key whatever its
        // type or snapshot.
        return "depart";
    }

    /**
     * 创建一个部门的请求
     *
     * @param dispatchType 请求的类型
     * @param valueSnapshot 带来的上下文
     * @return 部门请求
     */
    public static DepartDispatchRequest create(DispatchType dispatchType, ValueSnapshot valueSnapshot) {
        return new DepartDispatchRequest(dispatchType, valueSnapshot);
    }
}
