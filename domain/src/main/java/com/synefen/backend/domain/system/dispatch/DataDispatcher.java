package com.synefen.backend.domain.system.dispatch;

import com.synefen.backend.domain.system.dispatch.requests.DispatchRequestAbstract;

/**
 * <p>执行数据转发的具体功能</p>
 */
public interface DataDispatcher {
    /**
     * <p>执行数据的转发功能</p>
     *
     * @param request 执行的推送请求
     */
    void dispatch(final DispatchRequestAbstract request);
}
