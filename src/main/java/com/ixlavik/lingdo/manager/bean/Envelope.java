/*
 * Holds a title and a nested Content with a text and a channel sign; OrderCallback hands an
 * Envelope to its RequestCallback. Getters are public and final, setters private.
 */
package com.ixlavik.lingdo.manager.bean;

public final class Envelope {

    private String title;
    private Content detail;

    public final String getTitle() {
        return title;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    public final Content getDetail() {
        return detail;
    }

    private void setDetail(Content detail) {
        this.detail = detail;
    }

    /**
     * channel_sign has a getter but no setter, so nothing in this class assigns it.
     */
    public static final class Content {

        private String text;
        private String channel_sign;

        public final String getText() {
            return text;
        }

        public final String getChannelSign() {
            return channel_sign;
        }

        private void setText(String text) {
            this.text = text;
        }
    }
}
