/*
 * Stand-in for the backend's order paths (JointManager's direct and peak orders): registers them on
 * BackendServer. Each request gets a new order id from the server's counter; the answer echoes the
 * posted fields, as a Payment (payments/create, order/created in open-id mode) or as an Envelope in
 * "value" (orders/<ChannelUniqueId>, peak mode) carrying channel_sign when one was posted.
 */
package com.ralbelia.stubs;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PayRoutes {

    private PayRoutes() {
    }

    /** channelUniqueId is the settings file's ChannelUniqueId, the last part of the peak path. */
    public static BackendServer register(BackendServer server, String channelUniqueId) {
        server.route("payments/create", request -> payment(server, request, "id"));
        server.route("order/created", request -> payment(server, request, "order_id"));
        server.route("orders/" + channelUniqueId, request -> {
            if (empty(request.params.get("price")) || empty(request.params.get("product_id"))) {
                return json(200, map("code", 400, "desc", "price and product_id required"));
            }
            Map<String, Object> detail = map("text", request.body);
            if (!empty(request.params.get("channel_sign"))) {
                detail.put("channel_sign", request.params.get("channel_sign"));
            }
            return json(200, map("code", 0, "value", map("title", orderId(server), "detail", detail)));
        });
        return server;
    }

    /** The posted fields, with the new order id under idKey, the time and an unpaid state. */
    private static BackendServer.Response payment(BackendServer server, BackendServer.Request request, String idKey) {
        if (empty(request.params.get("price")) || empty(request.params.get("product_id"))) {
            return json(400, map("code", 400, "message", "price and product_id required"));
        }
        Map<String, Object> payment = new LinkedHashMap<>(request.params);
        long now = System.currentTimeMillis();
        payment.put(idKey, orderId(server));
        payment.put("created", now / 1000);
        payment.put("updated", now / 1000);
        payment.put("submit_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
        payment.put("paymentstate", false);
        payment.put("orderstate", true);
        return json(200, payment);
    }

    private static String orderId(BackendServer server) {
        return String.valueOf(3000000 + server.counter.incrementAndGet());
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static BackendServer.Response json(int status, Object body) {
        return new BackendServer.Response(status, new Gson().toJson(body));
    }
}
