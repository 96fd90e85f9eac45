/*
 * Stand-in for the licence server (a remote service) on 127.0.0.1: it refuses every request, as
 * the real one does for a phone it holds no licence for ({"code":4000}).
 */
package com.ellaza.license;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class LicenseServer {

    private HttpServer server;
    private volatile int requests;

    /** Starts on a free port of 127.0.0.1 and returns its base, e.g. http://127.0.0.1:41234. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                requests++;
                exchange.getRequestBody().close();
                byte[] body = "{\"code\":4000,\"message\":\"no licence for this device\"}".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int getRequestCount() {
        return requests;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }
}
