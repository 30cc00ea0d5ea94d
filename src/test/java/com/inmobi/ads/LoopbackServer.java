/*
 * Runs a JDK HTTP server on the loopback address for each test that declares it as a rule:
 * before() starts it and after() stops it. Each request is queued as one string holding its
 * method, URI and body. The response is the body mapped to the URI's path with the current status,
 * or an empty 404 when no body is mapped. HEAD requests get headers only. url() needs the bound
 * port, so it works only between before() and after().
 */
package com.inmobi.ads;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/** The tests' ad and media server on loopback: serves the bodies by path (404 for others) and keeps the requests. */
final class LoopbackServer extends ExternalResource {
    /**
     * Concurrent types because the handler runs on a server thread while the test thread fills
     * bodies and reads requests.
     */
    final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private HttpServer server;
    final Map<String, String> bodies = new ConcurrentHashMap<>();
    /**
     * Used only for paths that have a body; unmapped paths get 404 whatever this holds.
     */
    volatile int status = 200;

    @Override
    protected void before() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                for (int b; (b = in.read()) != -1; ) {
                    request.write(b);
                }
            }
            // The URI here keeps its query string, but the lookup below uses only the path, so
            // /a.mp4?x=1 is logged as is and served from /a.mp4.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + request.toString("UTF-8"));
            String body = bodies.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            if (head) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            }
            // A length of -1 sends no body, so a HEAD client learns the size only from the header
            // set above, for example 3145728 for a 3 MB body.
            exchange.sendResponseHeaders(body == null ? 404 : status, head ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(head ? new byte[0] : bytes);
            }
        });
        server.start();
    }

    String url(String path) {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
    }

    @Override
    protected void after() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }
}
