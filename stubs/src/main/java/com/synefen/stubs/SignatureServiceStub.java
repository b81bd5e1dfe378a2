package com.synefen.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the document signature service of {@code myapps.signature.api}.
 * POST a JSON with {@code file_url} (path under the storage root), {@code stamp_xy} ("x,y") and the business
 * fields; the stand-in looks the file up under its root folder, writes the signed copy beside it
 * ({@code <name>_signed.pdf}; the seal itself is not rebuilt) and answers the platform Result
 * {@code {"retType":"0","msg":...,"data":"<signed file path>"}}; a missing file or a bad stamp position
 * answers retType "-1" with the reason.
 */
public class SignatureServiceStub {

    public static HttpServer start(int port, Path root) throws IOException {
        Path base = root.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            JSONObject result = new JSONObject();
            try {
                JSONObject req = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String fileUrl = req == null ? null : req.getString("file_url");
                String stampXy = req == null ? null : req.getString("stamp_xy");
                Path file = fileUrl == null ? null : base.resolve(fileUrl.replaceFirst("^/+", "")).normalize();
                if (file == null || !file.startsWith(base) || !Files.isRegularFile(file)) {
                    fail(result, "文件不存在：" + fileUrl);
                } else if (stampXy == null || !stampXy.matches("\\s*\\d+(\\.\\d+)?\\s*,\\s*\\d+(\\.\\d+)?\\s*")) {
                    fail(result, "签章坐标不正确：" + stampXy);
                } else {
                    String name = file.getFileName().toString();
                    int dot = name.lastIndexOf('.');
                    String signedName = (dot > 0 ? name.substring(0, dot) : name) + "_signed" + (dot > 0 ? name.substring(dot) : "");
                    Path signed = file.resolveSibling(signedName);
                    Files.copy(file, signed, StandardCopyOption.REPLACE_EXISTING);
                    result.put("retType", "0");
                    result.put("msg", "签章成功");
                    result.put("data", "/" + base.relativize(signed).toString().replace('\\', '/'));
                }
            } catch (Exception e) {
                fail(result, "签章异常：" + e.getMessage());
            }
            DataSyncTargetStub.answer(exchange, 200, result);
        });
        server.start();
        return server;
    }

    private static void fail(JSONObject result, String msg) {
        result.put("retType", "-1");
        result.put("msg", msg);
        result.put("data", null);
    }
}
