package com.baidu.duersdk;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: a local server that the app's own setting (sdkconfig.txt, offline mode) points at,
 * so that no test reaches the online host. It answers every request with {"status":0,...} and
 * keeps "METHOD path" of each.
 */
public class OfflineServer {
    static final File CONFIG = new File("sdcard/baidu/duersdk/sdkconfig.txt");
    static HttpServer server;
    public static final List<String> requests = new CopyOnWriteArrayList<String>();

    public static String start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            byte[] body = "{\"status\":0,\"msg\":\"ok\",\"data\":{}}".getBytes("utf-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort() + "/saiya";
        CONFIG.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(CONFIG)) {
            out.write("{\"appOffline\":\"true\",\"appOfflineUrl\":\"" + base + "\"}");
        }
        return base;
    }

    public static void stop() {
        CONFIG.delete();
        server.stop(0);
    }
}
