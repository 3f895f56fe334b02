package com.prilevel.snipersdk.websocket.framing;

import org.java_websocket.framing.Framedata;

/** A Java-WebSocket frame under the name the SDK uses. */
public class FrameData {

    public final Framedata frame;

    public FrameData(Framedata frame) {
        this.frame = frame;
    }
}
