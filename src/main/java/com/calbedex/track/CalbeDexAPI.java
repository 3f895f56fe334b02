package com.calbedex.track;

import com.calbedex.utils.HttpClientHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计事件接口
 */
public class CalbeDexAPI {

    /**
     * Sends the session start event of playerId to the tracking server, off the caller's thread.
     */
    public static void onSessionStartEvent(String playerId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("event", "session_start");
        params.put("player_id", playerId);
        params.put("time", System.currentTimeMillis());
        HttpClientHelper.requestData("track/event", "POST", params);
    }
}
