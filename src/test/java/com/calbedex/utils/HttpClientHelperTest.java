/*
 * Exercises HttpClientHelper against a local server that logs each request as method, URI and
 * body. The server answers every request with the same JSON, err_code 0 and result "r", with
 * status 500 for paths starting with /fail and 200 for all others. SDKConfig.DGC_SERVER_URL points
 * at the server so that relative paths reach it. The tests cover how a GET query is built and its
 * result parsed, how failures drive the switch-URL listener, and CDN requests whose non-200
 * replies leave no response state.
 */
package com.calbedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calbedex.track.config.SDKConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HttpClientHelperTest {
    private HttpServer server;
    private final BlockingQueue<String> requests = new ArrayBlockingQueue<>(20);

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            byte[] answer = "{\"err_code\":0,\"err_msg\":\"ok\",\"result\":\"r\"}".getBytes(StandardCharsets.UTF_8);
            // The body is the same for both statuses, so only the code tells success from failure.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/fail") ? 500 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        SDKConfig.DGC_SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // One warm-up request, whose record is then cleared, so each test sees only its own
        // requests.
        HttpClientHelper._requestData("ok", false, "GET", null);
        requests.clear();
    }

    @After
    public void tearDown() {
        HttpClientHelper.setSwitchRequestUrlListener(null);
        server.stop(0);
    }

    @Test
    public void getBuildsQueryAndParsesResult() throws Exception {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("a", "x y");
        params.put("b", 1);
        HttpClientHelper.ResponseResultObject result = HttpClientHelper._requestData("q", false, "get", params);
        // Expects the method uppercased, the space form-encoded as +, and the parameters in the
        // insertion order the LinkedHashMap keeps; the empty body leaves a trailing space.
        assertEquals("GET /q?a=x+y&b=1 ", requests.poll());
        assertEquals(HttpClientHelper.ResponseWrapper.OK, result.responseState);
        assertEquals("r", result.resultContent);
    }

    @Test
    public void thirdFailureSwitchesUrlOnceAndOkResets() throws Exception {
        AtomicInteger switches = new AtomicInteger();
        HttpClientHelper.setSwitchRequestUrlListener(switches::incrementAndGet);
        // Three failed requests leave the count at zero here; after the two successful requests
        // that follow, the listener is expected to have fired exactly once.
        HttpClientHelper.requestData("fail", "POST", null, null).get();
        HttpClientHelper.requestData("fail", "POST", null, null).get();
        assertEquals(HttpClientHelper.ResponseWrapper.IO_ERROR,
                HttpClientHelper._requestData("fail", false, "POST", null).responseState);
        assertEquals(0, switches.get());
        HttpClientHelper.requestData("ok", "POST", null, null).get();
        HttpClientHelper.requestData("ok", "POST", null, null).get();
        assertEquals(1, switches.get());
    }

    @Test
    public void cdnNon200LeavesStateNull() {
        String base = SDKConfig.DGC_SERVER_URL;
        // A 500 from the CDN path leaves responseState null rather than an error value, while a
        // 200 gives OK.
        assertNull(HttpClientHelper._requestCDNData(base + "fail", "GET", null).responseState);
        assertEquals(HttpClientHelper.ResponseWrapper.OK,
                HttpClientHelper._requestCDNData(base + "ok", "GET", null).responseState);
    }
}
