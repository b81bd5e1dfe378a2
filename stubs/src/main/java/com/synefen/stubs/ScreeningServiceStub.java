package com.synefen.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the background-screening service (myapps.screening.api).
 * GET {@code /screening/<idnum>} looks the id number up in the data file of flagged people
 * (stubs/screening-flagged.json: id number to a list of record details) and answers each record
 * as a censorResult entry; an id number that is not in the file comes back clean (empty censorResult).
 */
public class ScreeningServiceStub {

    public static HttpServer start(int port) throws IOException {
        JSONObject flagged;
        try (InputStream in = ScreeningServiceStub.class.getResourceAsStream("/stubs/screening-flagged.json")) {
            flagged = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/screening/", exchange -> {
            String idnum = exchange.getRequestURI().getPath().substring("/screening/".length());
            JSONArray censorResult = new JSONArray();
            JSONArray records = flagged.getJSONArray(idnum);
            if (records != null) {
                for (Object detail : records) {
                    censorResult.add(new JSONObject().fluentPut("data", new JSONObject().fluentPut("detail", detail)));
                }
            }
            JSONObject answer = new JSONObject().fluentPut("code", 200)
                    .fluentPut("data", new JSONObject().fluentPut("idnum", idnum).fluentPut("censorResult", censorResult));
            DataSyncTargetStub.answer(exchange, 200, answer);
        });
        server.start();
        return server;
    }
}
