package com.prilevel.snipersdk.websocket.handshake;

import org.java_websocket.handshake.ServerHandshake;

/** The server's Java-WebSocket handshake under the name the SDK uses. */
public class HandshakeData {

    public final ServerHandshake handshake;

    public HandshakeData(ServerHandshake handshake) {
        this.handshake = handshake;
    }
}
