/*
 * Sends hutool HTTP requests with a 60-second timeout. post adds optional headers and a JSON body,
 * and get sends a bare request; both return the raw response without checking its status.
 */
package com.synefen.backend.domain.syncs.components;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 基于 hutool 的 HTTP 客户端
 */
@Component
public class HttpRequestProviderImpl implements HttpRequestProvider {

    private static final int TIMEOUT_MILLIS = 60_000;

    @Override
    public HttpResponse post(String url, Map<String, Object> header, String body) {
        HttpRequest request = HttpRequest.post(url).timeout(TIMEOUT_MILLIS);
        if (header != null) {
            // Each value goes through String.valueOf, and a null value stays null.
            header.forEach((key, value) -> request.header(key, value == null ? null : String.valueOf(value)));
        }
        // The body must already be JSON text.
        return request.body(body, "application/json;charset=UTF-8").execute();
    }

    @Override
    public HttpResponse get(String url) {
        return HttpRequest.get(url).timeout(TIMEOUT_MILLIS).execute();
    }
}
