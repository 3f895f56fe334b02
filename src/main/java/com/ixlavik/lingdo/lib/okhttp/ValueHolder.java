/*
 * Wraps one typed value beside the inherited count and label; only getValue is public.
 */
package com.ixlavik.lingdo.lib.okhttp;

public final class ValueHolder<T> extends HttpPropertyHolder {
    private T value;

    private ValueHolder(T value) {
        this.value = value;
    }

    public final T getValue() {
        return value;
    }

    private void setValue(T value) {
        this.value = value;
    }
}
