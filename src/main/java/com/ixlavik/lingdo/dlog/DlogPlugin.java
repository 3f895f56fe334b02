package com.ixlavik.lingdo.dlog;

import android.content.Context;

import com.ixlavik.lingdo.lib.core.HttpClient;
import com.ixlavik.lingdo.plugin.Plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * The "dlog" plugin: logs player sessions to the backend's dlog/event. LoginChooser reports each
 * player's login and logout by name; while a player is logged in, a SessionStateTracker on its own
 * thread reports the app leaving and re-entering the foreground as that player's logout and login.
 */
public class DlogPlugin extends Plugin {

    private static final String PLAYER_ID = "player_id";
    private static final String OPEN_ID = "open_id";
    private static final String GAME_ID = "game_id";

    /** The current player's ids, null while no player is logged in. */
    private static Map<String, String> player;
    /** Whether the last event sent for the current player was a login. */
    private static boolean online;
    private static SessionStateTracker tracker;

    public void PlayerLogin(Map map) {
        synchronized (DlogPlugin.class) {
            player = new HashMap<String, String>(map);
            online = true;
            send("PlayerLogin", player);
            if (tracker == null) {
                tracker = new SessionStateTracker(getApplicationContext());
                Thread thread = new Thread(tracker, "TrackSessionStateThread");
                thread.setDaemon(true);
                thread.start();
            }
        }
    }

    public void PlayerLogout(String playerId, String openId, String gameId) {
        synchronized (DlogPlugin.class) {
            player = null;
            online = false;
            send("PlayerLogout", ids(playerId, openId, gameId));
            if (tracker != null) {
                tracker.stop();
                tracker = null;
            }
        }
    }

    /** The app came back to the foreground: the current player logs in again. */
    public static synchronized void onPlayerLogin(Context context) {
        if (player != null && !online) {
            online = true;
            send("PlayerLogin", player);
        }
    }

    /** The app left the foreground: the current player counts as logged out. */
    public static synchronized void onPlayerLogout(Context context) {
        if (player != null && online) {
            online = false;
            send("PlayerLogout", ids(player.get(PLAYER_ID), player.get(OPEN_ID), player.get(GAME_ID)));
        }
    }

    private static Map<String, String> ids(String playerId, String openId, String gameId) {
        Map<String, String> ids = new HashMap<String, String>();
        ids.put(PLAYER_ID, playerId);
        ids.put(OPEN_ID, openId);
        ids.put(GAME_ID, gameId);
        return ids;
    }

    private static void send(String event, Map<String, String> ids) {
        Map<String, String> params = new HashMap<String, String>(ids);
        params.put("event", event);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        HttpClient.request("POST", "dlog/event", params, 0, null, null);
    }
}
