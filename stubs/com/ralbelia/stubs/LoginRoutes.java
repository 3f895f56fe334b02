/*
 * Stand-in for the backend paths of the login flow (LoginChooser and its callbacks): registers them on
 * BackendServer. A channel uid gets one token pair, a token one player, a player one open id; each
 * open id/session request gets a new session id. The unol login is remembered per device (udid) for
 * the peak player-id request that follows it.
 */
package com.ralbelia.stubs;

import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LoginRoutes {
    private static final Pattern TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");

    /** uid -> {token, secret}; token -> uid; token -> player id; udid -> token of its last unol login. */
    private final Map<String, String[]> pairs = new ConcurrentHashMap<>();
    private final Map<String, String> uids = new ConcurrentHashMap<>();
    private final Map<String, String> players = new ConcurrentHashMap<>();
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    private final BackendServer server;

    private LoginRoutes(BackendServer server) {
        this.server = server;
    }

    /** channelUniqueId is the settings file's ChannelUniqueId, the last part of the peak path. */
    public static BackendServer register(BackendServer server, String channelUniqueId) {
        LoginRoutes routes = new LoginRoutes(server);
        // the login_oauth_url the channels build (BaiduSdk plain and external, the test channel)
        for (String path : new String[] {"sns/baiduLogin", "login/baidu/1.0", "sns/ChannelLogin"}) {
            server.route(path, routes::channelLogin);
        }
        server.route("account/basic_info", routes::account);
        server.route("user/info", routes::account);
        server.route("account/openid_sessionid", routes::openIdSession);
        server.route("user/player_id", routes::playerId);
        server.route("users/playerid/" + channelUniqueId, routes::peakPlayerId);
        return server;
    }

    private static BackendServer.Response ok(String body) {
        return new BackendServer.Response(200, body);
    }

    private static BackendServer.Response error(int status, String message) {
        return new BackendServer.Response(status, "{\"code\":" + status + ",\"message\":\"" + message
                + "\",\"desc\":\"" + message + "\"}");
    }

    private String[] pairOf(String uid) {
        return pairs.computeIfAbsent(uid, u -> {
            int n = server.counter.incrementAndGet();
            String token = "tk" + n;
            uids.put(token, u);
            players.put(token, String.valueOf(500000 + n));
            return new String[] {token, "ts" + n};
        });
    }

    /** The token the request was signed with, or null. */
    private String tokenOf(BackendServer.Request request) {
        Matcher m = TOKEN.matcher(request.headers.getOrDefault("authorization", ""));
        try {
            return m.find() ? URLDecoder.decode(m.group(1), "UTF-8") : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** GET: the ids oauth answer (token pair); POST: the unol login answer (a Record in "value"). */
    private BackendServer.Response channelLogin(BackendServer.Request request) {
        String uid = request.params.get("uid");
        if (uid == null || uid.isEmpty() || "null".equals(uid)) {
            return error(400, "no channel uid");
        }
        String[] pair = pairOf(uid);
        if (!"POST".equals(request.method)) {
            return ok("{\"code\":0,\"result\":{\"token_key\":\"" + pair[0] + "\",\"token_secret\":\"" + pair[1]
                    + "\",\"nickname\":\"baidu_" + uid + "\"}}");
        }
        devices.put(request.params.getOrDefault("udid", ""), pair[0]);
        String player = players.get(pair[0]);
        return ok("{\"code\":0,\"value\":{\"level\":" + (System.currentTimeMillis() / 1000) + ",\"title\":\"open-" + player
                + "\",\"subtitle\":\"sign-" + pair[0] + "\",\"description\":\"sess-" + server.counter.incrementAndGet()
                + "\",\"rank\":" + gameId(request) + ",\"detail\":{\"channelUid\":\"" + uid + "\"}}}");
    }

    private static int gameId(BackendServer.Request request) {
        String channel = request.params.getOrDefault("channel_id", "0");
        return 7000 + (channel.matches("\\d{1,6}") ? Integer.parseInt(channel) : 0);
    }

    private BackendServer.Response account(BackendServer.Request request) {
        String token = tokenOf(request);
        String player = token == null ? null : players.get(token);
        if (player == null) {
            return error(401, "invalid token");
        }
        return ok("{\"player\":{\"id\":\"" + player + "\",\"nickname\":\"baidu_" + uids.get(token) + "\",\"open_id\":\"open-"
                + player + "\",\"session_id\":\"sess-" + server.counter.incrementAndGet() + "\"},\"game\":{\"id\":\""
                + gameId(request) + "\"}}");
    }

    private BackendServer.Response openIdSession(BackendServer.Request request) {
        String token = tokenOf(request);
        String player = request.params.get("player_id");
        if (token == null || player == null || !player.equals(players.get(token))) {
            return error(401, "player does not match token");
        }
        return ok("{\"player_id\":\"" + player + "\",\"openid\":\"open-" + player + "\",\"sessionid\":\"sess-"
                + server.counter.incrementAndGet() + "\"}");
    }

    private BackendServer.Response playerId(BackendServer.Request request) {
        String token = tokenOf(request);
        String player = token == null ? null : players.get(token);
        if (player == null) {
            return error(401, "invalid token");
        }
        return ok("{\"player_id\":\"" + player + "\"}");
    }

    private BackendServer.Response peakPlayerId(BackendServer.Request request) {
        String token = devices.get(request.params.getOrDefault("udid", ""));
        if (token == null) {
            return ok("{\"code\":404,\"desc\":\"no login from this device\"}");
        }
        String[] pair = pairs.get(uids.get(token));
        return ok("{\"code\":0,\"value\":{\"first\":\"" + players.get(token) + "\",\"second\":\"" + pair[0]
                + "\",\"third\":\"" + pair[1] + "\"}}");
    }
}
