/*
 * Stand-in for the push server that SniperManager's websocket talks to: Java-WebSocket's server on
 * 127.0.0.1. It asks each client that connects to Join, keeps every message clients send in
 * received, sends pushes to all clients, and confirms each Arrive, Display and Click by sending it back.
 */
package com.ralbelia.stubs;

import com.prilevel.snipersdk.model.PushMessage;
import com.prilevel.snipersdk.model.PushMessage.PushEventType;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

public class PushServer extends WebSocketServer {

    public final BlockingQueue<PushMessage> received = new LinkedBlockingQueue<PushMessage>();
    private final CountDownLatch started = new CountDownLatch(1);

    public PushServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
    }

    /** Starts listening and gives the url to connect to. */
    public String open() throws InterruptedException {
        start();
        started.await();
        return "ws://127.0.0.1:" + getPort();
    }

    /** Sends a Push: [0] push id, [1] game id, [2] send time, [3] target channels, [4] JSON with title, content, paramext, pic. */
    public void push(String pushId, String gameId, String targets, String pubInfo) {
        broadcast(new PushMessage(PushEventType.Push, pushId, gameId, String.valueOf(System.currentTimeMillis()), targets, pubInfo).toBytes());
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.send(new PushMessage(PushEventType.Join).toBytes());
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer bytes) {
        PushMessage message = new PushMessage().parse(bytes.array());
        received.add(message);
        PushEventType type = message.getType();
        if (type == PushEventType.Arrive || type == PushEventType.Display || type == PushEventType.Click)
            conn.send(message.toBytes());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }
}
