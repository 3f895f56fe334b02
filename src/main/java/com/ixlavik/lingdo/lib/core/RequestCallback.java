package com.ixlavik.lingdo.lib.core;

/**
 * Result of a request: the parsed object, or the error.
 */
public interface RequestCallback {
    void onSuccess(Object result);

    void onFail(ErrorInfo error);
}
