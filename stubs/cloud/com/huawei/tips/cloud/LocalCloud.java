/*
 * Stand-in for the cloud the app talks to (the tips query service, its CDN and the analytics
 * collector), which can't be had here. A small HTTP server on a free loopback port, for the
 * launcher and the tests only (it is a test source root and never ships in the app). It serves the
 * zip file it is given and computes every reply from that file; analytics posts are kept so a run
 * can print them.
 */
package com.huawei.tips.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocalCloud implements AutoCloseable {
    /** The path of the tips query service below its host. */
    public static final String QUERY_PATH = "/emui-tips-service/query/v1/getTotalSmartTips";

    /** Every request received, as "METHOD path body". */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    private volatile File zip;

    private volatile File delivered;

    public LocalCloud() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** The resource package the query service announces and the CDN serves. */
    public void serve(File zipFile) {
        serve(zipFile, zipFile);
    }

    /**
     * As serve(zipFile), but the CDN sends the bytes of another file under the announced name: a
     * download that arrives damaged, so its checksum no longer matches the announced one.
     */
    public void serve(File zipFile, File deliveredFile) {
        delivered = deliveredFile;
        zip = zipFile;
    }

    /** The analytics posts received: "path body". */
    public List<String> collected() {
        List<String> posts = new CopyOnWriteArrayList<>();
        for (String request : received) {
            if (request.startsWith("POST ") && !request.startsWith("POST " + QUERY_PATH)) {
                posts.add(request.substring("POST ".length()));
            }
        }
        return posts;
    }

    /** Lower-case hex SHA-256 of a file, the checksum the app verifies. */
    public static String sha256(File file) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(exchange.getRequestMethod() + " " + path + " " + body);
        File file = zip;
        File sent = delivered;
        String requestId = exchange.getRequestHeaders().getFirst("X-Request-ID");
        if (requestId != null) {
            exchange.getResponseHeaders().add("X-Request-ID", requestId);
        }
        if (path.endsWith(QUERY_PATH)) {
            if (file == null) {
                reply(exchange, 404, new byte[0]);
                return;
            }
            String json = "{\"updateTime\":\"" + Instant.ofEpochMilli(file.lastModified()) + "\",\"cdnUrl\":\"" + url()
                    + "/cdn/" + file.getName() + "\",\"checkSum\":\"" + sha256(file) + "\"}";
            reply(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/cdn/") && file != null && path.endsWith("/" + file.getName())) {
            exchange.getResponseHeaders().add("dl-from", "local");
            reply(exchange, 200, Files.readAllBytes(sent.toPath()));
        } else if ("POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 404, new byte[0]);
        }
    }

    private static void reply(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
