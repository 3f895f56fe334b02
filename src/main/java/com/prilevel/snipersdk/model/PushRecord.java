package com.prilevel.snipersdk.model;

/** A push event PushStore keeps until the server confirms it; type is a PushEventType name. */
public class PushRecord {

    private final String pushId;
    private final String type;
    private final String channel;

    public PushRecord(String pushId, String type, String channel) {
        this.pushId = pushId;
        this.type = type;
        this.channel = channel;
    }

    public String getPushId() {
        return pushId;
    }

    public String getType() {
        return type;
    }

    public String getChannel() {
        return channel;
    }
}
