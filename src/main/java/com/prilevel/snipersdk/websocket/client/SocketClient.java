/*
 * Wraps a Java-WebSocket client so that subclasses see SDK types instead of library ones. The
 * constructor builds an anonymous WebSocketClient, and each of its callbacks forwards to the
 * matching method here, wrapping the handshake, connection and frame on the way. Subclasses must
 * implement the open, text message, close and error handlers. Binary messages are ignored and
 * pings are answered with a pong unless a subclass overrides them. The connection calls setSocket,
 * connect, close and send go straight through to the inner client.
 */
package com.prilevel.snipersdk.websocket.client;

import com.prilevel.snipersdk.websocket.WebSocketConnection;
import com.prilevel.snipersdk.websocket.framing.FrameData;
import com.prilevel.snipersdk.websocket.handshake.HandshakeData;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.PingFrame;
import org.java_websocket.framing.PongFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;

/** Java-WebSocket's WebSocketClient under the names and types the SDK uses; it hands every event on. */
public abstract class SocketClient {

    /**
     * Created in the constructor and never replaced, so every call below acts on the same library
     * client.
     */
    private final WebSocketClient client;

    public SocketClient(URI uri) {
        client = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                SocketClient.this.onOpen(new HandshakeData(handshake));
            }

            @Override
            public void onMessage(String message) {
                SocketClient.this.onMessage(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                SocketClient.this.onMessage(bytes);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                SocketClient.this.onClose(code, reason, remote);
            }

            @Override
            public void onError(Exception ex) {
                SocketClient.this.onError(ex);
            }

            @Override
            public void onWebsocketPing(WebSocket conn, Framedata frame) {
                // Wraps the raw connection and frame so the overridable SDK-level ping handler
                // receives the SDK's own types.
                SocketClient.this.onWebsocketPing(new WebSocketConnection(conn), new FrameData(frame));
            }
        };
    }

    public abstract void onOpen(HandshakeData handshake);

    public abstract void onMessage(String message);

    /**
     * Binary messages are dropped unless a subclass overrides this; only text handling is
     * required.
     */
    public void onMessage(ByteBuffer bytes) {
    }

    public abstract void onClose(int code, String reason, boolean remote);

    public abstract void onError(Exception ex);

    /** Answers a ping with a pong, as Java-WebSocket does. */
    public void onWebsocketPing(WebSocketConnection conn, FrameData frame) {
        // The cast expects a ping frame here, and the pong built from it carries the ping's
        // payload back over the same connection.
        conn.socket.sendFrame(new PongFrame((PingFrame) frame.frame));
    }

    public void setSocket(Socket socket) {
        client.setSocket(socket);
    }

    public void connect() {
        client.connect();
    }

    public void close() {
        client.close();
    }

    public void send(byte[] data) {
        client.send(data);
    }

    public boolean isClosed() {
        return client.isClosed();
    }

    public WebSocketConnection.ReadyState getReadyState() {
        // Converts by constant name, so the SDK enum must list the same names as the library's
        // ReadyState: the library's OPEN maps to ReadyState.OPEN, while a name missing here would
        // make valueOf throw IllegalArgumentException.
        return WebSocketConnection.ReadyState.valueOf(client.getReadyState().name());
    }
}
