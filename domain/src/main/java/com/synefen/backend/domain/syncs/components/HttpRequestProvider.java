/*
 * Abstracts an HTTP POST with headers and body, and a plain GET, each returning a Hutool
 * HttpResponse.
 */
package com.synefen.backend.domain.syncs.components;

import cn.hutool.http.HttpResponse;

import java.util.Map;

/**
 * @description: 客户端请求
 */
public interface HttpRequestProvider {

    HttpResponse post(String url, Map<String, Object> header, String body);

    HttpResponse get(String url);
}
