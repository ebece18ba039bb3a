/*
 * Serves one fixed body with status 200 on loopback, at the port in the http.proxyPort system
 * property, and records each request URI. Tests start it, act, read requests, then stop it so the
 * port is free again.
 */
package com.ralnoro.wlmq;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Answers every request sent through the tests' HTTP proxy port with one body; records the URLs. */
class FakeServer {
    /**
     * Copy-on-write, because the server thread appends while the test thread reads.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    FakeServer(final String body) throws Exception {
        // If http.proxyPort is unset, Integer.getInteger gives null and unboxing it throws.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    void stop() {
        server.stop(0);
    }
}
