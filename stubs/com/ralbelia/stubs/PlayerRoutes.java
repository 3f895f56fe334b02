/*
 * Stand-in for the backend paths of the dlog session log, PSDK's certification upload and the
 * no-UI account plugin (usernoui): registers them on BackendServer.
 */
package com.ralbelia.stubs;

import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class PlayerRoutes {

    private PlayerRoutes() {
    }

    public static BackendServer register(BackendServer server) {
        Set<String> online = new HashSet<>();
        Map<String, String> players = new ConcurrentHashMap<>();
        // a session event: keeps who is online and answers how many are
        server.route("dlog/event", request -> {
            String id = request.params.get("player_id");
            synchronized (online) {
                if ("PlayerLogin".equals(request.params.get("event"))) {
                    online.add(id);
                } else {
                    online.remove(id);
                }
                return ok("{\"online\":" + online.size() + "}");
            }
        });
        server.route("account/cpa", request -> {
            String p = request.params.get("p");
            String m = request.params.get("m");
            if (p == null && m == null) {
                return error("p or m required");
            }
            return ok("{\"third_party\":\"" + request.params.get("third_party") + "\",\"p\":\"" + p
                    + "\",\"m\":\"" + m + "\"}");
        });
        // one player id per uid and game, numbered from the server's counter
        server.route("account/getPlayerId", request -> {
            String uid = request.params.get("uid");
            String gameId = request.params.get("game_id");
            if (empty(uid) || empty(gameId)) {
                return error("uid and game_id required");
            }
            String playerId = players.computeIfAbsent(gameId + "/" + uid,
                    k -> String.valueOf(1000 + server.counter.incrementAndGet()));
            return ok("{\"player_id\":\"" + playerId + "\"}");
        });
        server.route("oauth/unauthenticate", request -> {
            String playerId = request.params.get("playerId");
            if (empty(playerId)) {
                return error("playerId required");
            }
            synchronized (online) {
                online.remove(playerId);
            }
            return ok("{\"player_id\":\"" + playerId + "\"}");
        });
        // a new code per request, its picture sent as base64 text
        server.route("getpic", request -> {
            String verifyId = request.params.get("verifyid");
            if (empty(verifyId)) {
                return error("verifyid required");
            }
            String code = String.valueOf(1000 + server.counter.incrementAndGet() % 9000);
            return ok("{\"verifyid\":\"" + verifyId + "\",\"pic\":\""
                    + Base64.getEncoder().encodeToString(code.getBytes()) + "\"}");
        });
        return server;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static BackendServer.Response ok(String result) {
        return new BackendServer.Response(200, "{\"code\":0,\"result\":" + result + "}");
    }

    private static BackendServer.Response error(String message) {
        return new BackendServer.Response(400, "{\"code\":400,\"message\":\"" + message + "\"}");
    }
}
