/*
 * Holds a text and a channel uid; text has a private setter, and channel uid has none.
 */
package com.ixlavik.lingdo.manager.bean;

public final class Detail {

    private String text;
    private String channelUid;

    public final String getText() {
        return text;
    }

    private void setText(String text) {
        this.text = text;
    }

    public final String getChannelUid() {
        return channelUid;
    }
}
