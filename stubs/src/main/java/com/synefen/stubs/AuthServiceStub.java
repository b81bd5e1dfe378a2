package com.synefen.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the real-name authentication service (myapps.auth.api).
 * POST {@code /auth} with a JSON array of {idNumber, securityName, imgPath}: each person is decided
 * from the registry data file (stubs/auth-registry.json: id number to name) and whether a photo path came:
 * "2" 认证通过 (id number and name match, photo given), "3" 姓名与身份证号不一致, "4" 查无此人,
 * "1" 未提供照片 (left pending). Answers {"retType":"0","data":[AuthLog...]}; a request it cannot read
 * (not a JSON array of objects with an idNumber) gets {"retType":"-1"}.
 */
public class AuthServiceStub {

    public static HttpServer start(int port) throws IOException {
        JSONObject registry;
        try (InputStream in = AuthServiceStub.class.getResourceAsStream("/stubs/auth-registry.json")) {
            registry = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/auth", exchange -> {
            JSONObject answer;
            try (InputStream in = exchange.getRequestBody()) {
                answer = decide(registry, new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            DataSyncTargetStub.answer(exchange, 200, answer);
        });
        server.start();
        return server;
    }

    private static JSONObject decide(JSONObject registry, String request) {
        JSONArray people;
        try {
            people = JSON.parseArray(request);
        } catch (RuntimeException e) {
            people = null;
        }
        if (people == null || people.isEmpty()) {
            return new JSONObject().fluentPut("retType", "-1").fluentPut("msg", "无法解析认证请求");
        }
        JSONArray logs = new JSONArray();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (Object item : people) {
            String idNumber = item instanceof JSONObject ? ((JSONObject) item).getString("idNumber") : null;
            if (idNumber == null || idNumber.isEmpty()) {
                return new JSONObject().fluentPut("retType", "-1").fluentPut("msg", "认证请求缺少身份证号");
            }
            JSONObject person = (JSONObject) item;
            String name = person.getString("securityName");
            String imgPath = person.getString("imgPath");
            String registered = registry.getString(idNumber);
            String status;
            String result;
            if (registered == null) {
                status = "4";
                result = "查无此人";
            } else if (!registered.equals(name)) {
                status = "3";
                result = "姓名与身份证号不一致";
            } else if (imgPath == null || imgPath.isEmpty()) {
                status = "1";
                result = "未提供照片";
            } else {
                status = "2";
                result = "认证通过";
            }
            logs.add(new JSONObject().fluentPut("idNumber", idNumber).fluentPut("securityName", name)
                    .fluentPut("imgPath", imgPath).fluentPut("authDate", now)
                    .fluentPut("authStatus", status).fluentPut("authResult", result));
        }
        return new JSONObject().fluentPut("retType", "0").fluentPut("msg", "操作成功！").fluentPut("data", logs);
    }
}
