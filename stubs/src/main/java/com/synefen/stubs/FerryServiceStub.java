package com.synefen.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

/**
 * Stand-in for the ferry ("摆渡") service that carries form data to supervisors on the private network
 * (posted FtpDataImportRequestDto from FtpDataSyncQueueServiceImpl).
 * POST any path: a request with regionId, targetApp and data is stored in the given folder as
 * {@code <messageId>.json} and answered 200 {"success":true,"data":"<messageId>"}, the message id made here;
 * a body it cannot read, or one missing those fields, answers 400 {"success":false}; 500 when it cannot store.
 */
public class FerryServiceStub {

    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request;
            try {
                request = JSON.parseObject(body);
            } catch (Exception ex) {
                request = null;
            }
            if (request == null || isBlank(request.getString("regionId")) || isBlank(request.getString("targetApp"))
                    || isBlank(request.getString("data"))) {
                DataSyncTargetStub.answer(exchange, 400, new JSONObject().fluentPut("success", false)
                        .fluentPut("message", "regionId, targetApp and data are required"));
                return;
            }
            String messageId = "FERRY-" + UUID.randomUUID();
            try {
                Files.createDirectories(folder);
                Files.writeString(folder.resolve(messageId + ".json"), body);
            } catch (IOException ex) {
                DataSyncTargetStub.answer(exchange, 500, new JSONObject().fluentPut("success", false).fluentPut("message", "cannot store: " + ex));
                return;
            }
            DataSyncTargetStub.answer(exchange, 200, new JSONObject().fluentPut("success", true)
                    .fluentPut("message", "已接收").fluentPut("data", messageId));
        });
        server.start();
        return server;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
