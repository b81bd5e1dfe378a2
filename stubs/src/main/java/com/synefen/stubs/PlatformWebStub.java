package com.synefen.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the platform's web server behind {@code myapps.domain.url}.
 * GET {@code /<path>} answers the file {@code <root>/<path>} (templates, head photos, signed files) and 404 when
 * it is not there. Files that the folder lacks are looked up among the bundled ones ({@code /stubs/platform/},
 * which holds the plain HTML certificate template {@code templates/certificate.html}).
 */
public class PlatformWebStub {

    public static HttpServer start(int port, Path root) throws IOException {
        Path base = root.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
            Path file = base.resolve(path.replaceFirst("^/+", "")).normalize();
            byte[] body = null;
            if (file.startsWith(base) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            } else if (!path.contains("..")) {
                try (InputStream in = PlatformWebStub.class.getResourceAsStream("/stubs/platform" + path)) {
                    if (in != null) {
                        body = in.readAllBytes();
                    }
                }
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String type = path.endsWith(".html") ? "text/html;charset=utf-8"
                    : path.endsWith(".pdf") ? "application/pdf"
                    : path.endsWith(".png") ? "image/png"
                    : path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
            exchange.getResponseHeaders().add("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
