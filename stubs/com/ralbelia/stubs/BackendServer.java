/*
 * Stand-in for the platform's backend (the hosts in DomainConfig): an HTTP server on 127.0.0.1
 * that answers each path the SDK calls with the JSON its parsers read, computed from the request.
 * Each area registers its paths with route(); point() aims DomainConfig's URL fields at it.
 */
package com.ralbelia.stubs;

import com.calbedex.track.config.SDKConfig;
import com.ixlavik.lingdo.lib.config.DomainConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackendServer {

    /** One request as the server saw it: query and form fields merged into params. */
    public static final class Request {
        public String method;
        public String path;
        public String body;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
    }

    /** One answer: a status and a body. */
    public static final class Response {
        public final int status;
        public final String body;

        public Response(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    public interface Route {
        Response handle(Request request);
    }

    private final Map<String, Route> routes = new LinkedHashMap<>();
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    public final AtomicInteger counter = new AtomicInteger();
    private HttpServer server;

    /**
     * Starts a server answering every area's paths, with DomainConfig's hosts pointed at it: what
     * the start and the tests run against.
     */
    public static BackendServer launch() throws IOException {
        BackendServer server = new BackendServer();
        LoginRoutes.register(server, "baidu");
        TrackRoutes.register(server);
        PlayerRoutes.register(server);
        UpdateRoutes.register(server);
        PayRoutes.register(server, "baidu");
        server.start();
        server.point();
        return server;
    }

    /** Paths are matched by their end, so "payments/create" answers under any prefix. */
    public synchronized BackendServer route(String pathEnd, Route route) {
        routes.put(pathEnd, route);
        return this;
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Points every DomainConfig host at this server (the push host at its port, where no websocket answers). */
    public void point() {
        String base = baseUrl();
        DomainConfig.pushUrl = "ws://127.0.0.1:" + server.getAddress().getPort();
        DomainConfig.feedUrl = base;
        DomainConfig.secureUrl = base;
        DomainConfig.payUrl = base;
        DomainConfig.unionUrl = base;
        DomainConfig.peakUrl = base;
        DomainConfig.baseUrl = base;
        SDKConfig.DGC_SERVER_URL = base;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        request.body = read(exchange.getRequestBody());
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        parse(exchange.getRequestURI().getRawQuery(), request.params);
        String type = request.headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parse(request.body, request.params);
        }
        requests.add(request);
        Route route = null;
        synchronized (this) {
            for (Map.Entry<String, Route> entry : routes.entrySet()) {
                if (request.path.endsWith(entry.getKey())) {
                    route = entry.getValue();
                }
            }
        }
        Response response = route == null ? new Response(404, "{\"code\":404,\"desc\":\"no such path\"}")
                : route.handle(request);
        byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void parse(String pairs, Map<String, String> into) throws IOException {
        if (pairs == null || pairs.isEmpty()) {
            return;
        }
        for (String pair : pairs.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
