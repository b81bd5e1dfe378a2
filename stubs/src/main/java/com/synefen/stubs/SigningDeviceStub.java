package com.synefen.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the signing device behind {@code myapps.signature.cgiApi} (the QuicklyEx CGI of the seal device).
 * POST a JSON with {@code in} and {@code out} folders as the device sees them (under {@code /data/share}); the
 * stand-in maps the device's share folder to a local folder given at start, takes every PDF from the in folder
 * to the out folder as signed (the seal itself is not rebuilt; the file keeps its time) and answers
 * {@code {"code":1,"count":n}}; without sn/pin or an in folder it answers code 0 with a message.
 */
public class SigningDeviceStub {

    /**
     * @param share local folder standing for the device's {@code /data/share}
     */
    public static HttpServer start(int port, Path share) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            JSONObject answer = new JSONObject();
            try {
                JSONObject req = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (req == null || isEmpty(req.getString("sn")) || isEmpty(req.getString("pin"))) {
                    answer.put("code", 0);
                    answer.put("msg", "sn/pin missing");
                } else {
                    File in = map(share, req.getString("in"));
                    File out = map(share, req.getString("out"));
                    File[] pdfs = in == null ? null : in.listFiles(f -> f.isFile() && f.getName().endsWith(".pdf"));
                    if (pdfs == null || out == null) {
                        answer.put("code", 0);
                        answer.put("msg", "in/out folder not found");
                    } else {
                        out.mkdirs();
                        for (File pdf : pdfs) {
                            Files.move(pdf.toPath(), new File(out, pdf.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                        }
                        answer.put("code", 1);
                        answer.put("count", pdfs.length);
                    }
                }
            } catch (Exception e) {
                answer.put("code", 0);
                answer.put("msg", String.valueOf(e.getMessage()));
            }
            DataSyncTargetStub.answer(exchange, 200, answer);
        });
        server.start();
        return server;
    }

    private static File map(Path share, String devicePath) {
        if (devicePath == null || !devicePath.startsWith("/data/share")) {
            return null;
        }
        return share.resolve(devicePath.substring("/data/share".length()).replaceFirst("^/+", "")).toFile();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
