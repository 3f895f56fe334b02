/*
 * Holds three strings behind public final getters; each setter is private, so only code inside
 * this class can change a value once an instance exists.
 */
package com.ixlavik.lingdo.manager.bean;

public final class Credentials {

    private String first;
    private String second;
    private String third;

    public final String getFirst() {
        return first;
    }

    private void setFirst(String first) {
        this.first = first;
    }

    public final String getSecond() {
        return second;
    }

    private void setSecond(String second) {
        this.second = second;
    }

    public final String getThird() {
        return third;
    }

    private void setThird(String third) {
        this.third = third;
    }
}
