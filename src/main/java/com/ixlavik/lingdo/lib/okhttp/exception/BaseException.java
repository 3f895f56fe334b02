package com.ixlavik.lingdo.lib.okhttp.exception;

/**
 * A failed okhttp request as JsonCallback reports it: the server's (or a local) code, desc and data.
 */
public class BaseException extends Exception {
    private final int code;
    private final String desc;
    private final String data;

    public BaseException(int code, String desc, String data) {
        super(desc);
        this.code = code;
        this.desc = desc;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BaseException{code=" + code + ", desc=" + desc + ", data=" + data + "}";
    }
}
