package com.ixlavik.lingdo.lib.core;

/**
 * A failed request: the HTTP status (or a local negative code) and the server's message.
 */
public class ErrorInfo {
    public int code;
    public String message;

    public ErrorInfo() {
    }

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "code:" + code + ",message:" + message;
    }
}
