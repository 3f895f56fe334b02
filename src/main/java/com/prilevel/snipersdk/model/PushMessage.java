package com.prilevel.snipersdk.model;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One message of the push protocol: an event type and its string params. Both the client and the
 * push server read the binary form of toBytes: one byte for the type, an int count, then for each
 * param an int byte length (-1 for null) followed by its UTF-8 bytes.
 */
public class PushMessage {

    public enum PushEventType { Push, Arrive, Display, Click, Join, ServFail }

    private PushEventType type;
    private final List<String> params = new ArrayList<String>();

    public PushMessage() {
    }

    public PushMessage(PushEventType type, String... params) {
        this.type = type;
        this.params.addAll(Arrays.asList(params));
    }

    public PushEventType getType() {
        return type;
    }

    public String[] getParams() {
        return params.toArray(new String[0]);
    }

    public PushMessage addParam(String param) {
        params.add(param);
        return this;
    }

    /** A new message of the given type carrying the first count params of this one. */
    public PushMessage withType(PushEventType type, int count) {
        return new PushMessage(type, params.subList(0, count).toArray(new String[0]));
    }

    public byte[] toBytes() {
        byte[][] parts = new byte[params.size()][];
        int size = 5;
        for (int i = 0; i < parts.length; i++) {
            parts[i] = params.get(i) == null ? null : params.get(i).getBytes(StandardCharsets.UTF_8);
            size += 4 + (parts[i] == null ? 0 : parts[i].length);
        }
        ByteBuffer buffer = ByteBuffer.allocate(size).put((byte) type.ordinal()).putInt(parts.length);
        for (byte[] part : parts) {
            buffer.putInt(part == null ? -1 : part.length);
            if (part != null)
                buffer.put(part);
        }
        return buffer.array();
    }

    public PushMessage parse(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        type = PushEventType.values()[buffer.get()];
        params.clear();
        for (int count = buffer.getInt(); count > 0; count--) {
            int length = buffer.getInt();
            params.add(length < 0 ? null : new String(data, buffer.position(), length, StandardCharsets.UTF_8));
            buffer.position(buffer.position() + Math.max(length, 0));
        }
        return this;
    }
}
