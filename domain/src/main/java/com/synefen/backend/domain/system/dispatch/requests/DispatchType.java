/*
 * Lists the three kinds of change a dispatch request can describe: created, edited and deleted.
 */
package com.synefen.backend.domain.system.dispatch.requests;

public enum DispatchType {

    /**
     * 创建
     */
    Created,

    /**
     * 修改
     */
    Edited,

    /**
     * 删除
     */
    Deleted

}
