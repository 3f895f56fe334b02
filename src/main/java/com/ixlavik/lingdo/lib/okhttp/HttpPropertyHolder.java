/*
 * Holds a count and a label behind private accessors; ValueHolder extends it to add a typed value.
 */
package com.ixlavik.lingdo.lib.okhttp;

public class HttpPropertyHolder {
    private int count;
    private String label;

    private int getCount() {
        return count;
    }

    private void setCount(int count) {
        this.count = count;
    }

    private String getLabel() {
        return label;
    }

    private void setLabel(String label) {
        this.label = label;
    }
}
