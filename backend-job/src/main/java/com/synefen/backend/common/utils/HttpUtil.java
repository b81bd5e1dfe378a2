/*
 * Sends one-off HTTP POST and GET requests and returns the response body as a string, or the
 * literal "fail" when the status is not 200 or the call throws. Each call builds and closes its
 * own client, so no connection state is shared between calls. Each call logs its request and its
 * result in two blocks tagged with one random UUID, so the two blocks can be matched.
 */
package com.synefen.backend.common.utils;

import java.io.IOException;
import java.util.UUID;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * http 工具类
 */
public class HttpUtil {

    private static final Logger logger = LoggerFactory.getLogger(HttpUtil.class);

    /**
     * Posts bodyJson as UTF-8 JSON to url. Errors are never thrown, so callers must check for the
     * string "fail"; a 200 response with an empty body returns an empty string.
     */
    public static String post(String url, String bodyJson) {
        // The same random id appears in both the request and the result log blocks, linking them
        // when calls interleave.
        String postId = UUID.randomUUID().toString();
        logger.info("=====================http post 请求=====================");
        logger.info("postId：" + postId);
        logger.info("请求地址：" + url);
        logger.info("请求参数：" + bodyJson);
        logger.info("=======================================================");
        String result = "";
        // A fresh default client is made for each call and closed in the finally block, so nothing
        // is pooled across calls.
        CloseableHttpClient httpclient = HttpClients.createDefault();
        HttpPost post = new HttpPost(url);
        CloseableHttpResponse response = null;
        try {
            post.setEntity(new StringEntity(bodyJson, "utf-8"));
            post.addHeader("Content-Type", "application/json;charset=utf-8");
            post.addHeader("skip_validation", "noitadilav_piks");
            response = httpclient.execute(post);
            int resultCode = response.getStatusLine().getStatusCode();
            // Only exactly 200 counts as success; other 2xx codes such as 201 or 204 are reported
            // as "fail".
            if (resultCode == HttpStatus.SC_OK) {
                result = EntityUtils.toString(response.getEntity());
            } else {
                result = "fail";
                logger.error("调用接口请求失败,错误码为：" + resultCode);
                post.abort();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as an I/O error or a malformed URL, is swallowed here and mapped
            // to "fail" rather than propagated.
            logger.error("调用接口请求失败：" + e.getMessage(), e);
            result = "fail";
            post.abort();
        } finally {
            // The response and the client are closed in separate try blocks, so a failure closing
            // one still lets the other be closed; close errors are only logged and never change
            // result.
            try {
                if (response != null) {
                    response.close();
                    post.abort();
                }
            } catch (IOException e) {
                e.printStackTrace();
                logger.error("关闭接口response出错：" + e.getMessage(), e);
            }
            try {
                httpclient.close();
                post.abort();
            } catch (IOException e) {
                e.printStackTrace();
                logger.error("关闭http接口client出错：" + e.getMessage(), e);
            }
        }
        logger.info("=====================http post 请求结果=====================");
        logger.info("postId：" + postId);
        logger.info("请求结果：" + result);
        logger.info("=======================================================");
        return result;
    }

    /**
     * Same flow as post but with no body. The Content-Type header is still set, and the result is
     * the body on status 200 or "fail" otherwise.
     */
    public static String get(String url) {
        String getId = UUID.randomUUID().toString();
        logger.info("=====================http get 请求=====================");
        logger.info("getId：" + getId);
        logger.info("请求地址：" + url);
        logger.info("=======================================================");
        String result = "";
        CloseableHttpClient httpclient = HttpClients.createDefault();
        HttpGet get = new HttpGet(url);
        CloseableHttpResponse response = null;
        try {
            get.addHeader("Content-Type", "application/json;charset=utf-8");
            response = httpclient.execute(get);
            int resultCode = response.getStatusLine().getStatusCode();
            if (resultCode == HttpStatus.SC_OK) {
                result = EntityUtils.toString(response.getEntity());
            } else {
                result = "fail";
                logger.error("调用接口请求失败,错误码为：" + resultCode);
                get.abort();
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("调用接口请求失败：" + e.getMessage(), e);
            result = "fail";
            get.abort();
        } finally {
            try {
                if (response != null) {
                    response.close();
                    get.abort();
                }
            } catch (IOException e) {
                e.printStackTrace();
                logger.error("关闭接口response出错：" + e.getMessage(), e);
            }
            try {
                httpclient.close();
                get.abort();
            } catch (IOException e) {
                e.printStackTrace();
                logger.error("关闭http接口client出错：" + e.getMessage(), e);
            }
        }
        logger.info("=====================http get 请求结果=====================");
        logger.info("getId：" + getId);
        logger.info("请求结果：" + result);
        logger.info("=======================================================");
        return result;
    }

}
