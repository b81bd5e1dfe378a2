/*
 * Sends the whole batch of people to the configured authentication endpoint in one JSON POST and
 * maps the reply. A non-2xx status becomes a failed Result carrying the status code. Otherwise the
 * body is parsed as a Result holding a list of AuthLog, exactly as the endpoint returns it.
 */
package com.synefen.backend.domain.auth.service.impl;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.synefen.backend.domain.auth.dtos.AuthLog;
import com.synefen.backend.domain.auth.dtos.AuthRequestDto;
import com.synefen.backend.domain.auth.service.AuthenticationService;
import com.synefen.backend.domain.models.Result;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 实名认证服务(myapps.auth.type=auth_common): 将待认证人员整批 POST 到认证接口 myapps.auth.api,
 * 接口以 Result 返回每人的认证结果(AuthLog)
 */
@Service("auth_common")
public class CommonAuthenticationServiceImpl implements AuthenticationService {

    private static final Logger logger = LoggerFactory.getLogger(CommonAuthenticationServiceImpl.class);

    @Value("${myapps.auth.api}")
    private String api;

    /**
     * Milliseconds, passed to the Hutool request. The default is 30 seconds.
     */
    @Value("${myapps.auth.timeout:30000}")
    private int timeout;

    @Override
    public Result<List<AuthLog>> auth(Collection<AuthRequestDto> authRequestDtos) {
        // The collection must not be null, because size() is called on the next line.
        String body = JSON.toJSONString(authRequestDtos);
        logger.info("请求实名认证接口:{},人数:{}", api, authRequestDtos.size());
        // try-with-resources closes the response. Connection failures or timeouts thrown by
        // execute are not caught here and reach the caller.
        try (HttpResponse response = HttpRequest.post(api).body(body, "application/json;charset=utf-8").timeout(timeout).execute()) {
            if (!response.isOk()) {
                logger.error("实名认证接口返回异常:HTTP {},{}", response.getStatus(), response.body());
                return Result.fail(String.format("实名认证接口返回HTTP %s", response.getStatus()));
            }
            // The anonymous TypeReference keeps the generic type Result<List<AuthLog>>, so the
            // list elements are built as AuthLog objects rather than raw JSON maps.
            return JSON.parseObject(response.body(), new TypeReference<Result<List<AuthLog>>>() {
            });
        }
    }
}
