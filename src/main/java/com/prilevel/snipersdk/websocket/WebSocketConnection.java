package com.prilevel.snipersdk.websocket;

import org.java_websocket.WebSocket;

/** A Java-WebSocket connection, and its ready states, under the names the SDK uses. */
public class WebSocketConnection {

    public enum ReadyState { NOT_YET_CONNECTED, OPEN, CLOSING, CLOSED }

    public final WebSocket socket;

    public WebSocketConnection(WebSocket socket) {
        this.socket = socket;
    }
}
