package com.synefen.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the direct data-sync target API (the url of a Direct2V5 form sync target,
 * which receives DbDataImportRequestDto posts from DataSyncQueueServiceImpl).
 * POST any path: the JSON body must hold a "dataSets" array; the body is stored as a file in the
 * given folder and the answer is 200 {"success":true,"count":<records of all dataSets>}.
 * A body it cannot read answers 400; a body it cannot store (folder unusable) answers 500.
 */
public class DataSyncTargetStub {

    public static HttpServer start(int port, Path folder) throws IOException {
        AtomicInteger sequence = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONArray dataSets;
            try {
                dataSets = JSON.parseObject(body).getJSONArray("dataSets");
            } catch (Exception ex) {
                dataSets = null;
            }
            if (dataSets == null) {
                answer(exchange, 400, new JSONObject().fluentPut("success", false).fluentPut("message", "body has no dataSets"));
                return;
            }
            int count = 0;
            for (int i = 0; i < dataSets.size(); i++) {
                JSONArray records = dataSets.getJSONObject(i).getJSONArray("dataRecords");
                count += records == null ? 0 : records.size();
            }
            try {
                Files.createDirectories(folder);
                Files.writeString(folder.resolve(String.format("%d-%03d.json", System.currentTimeMillis(), sequence.incrementAndGet())), body);
            } catch (IOException ex) {
                answer(exchange, 500, new JSONObject().fluentPut("success", false).fluentPut("message", "cannot store: " + ex));
                return;
            }
            answer(exchange, 200, new JSONObject().fluentPut("success", true).fluentPut("count", count));
        });
        server.start();
        return server;
    }

    static void answer(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
