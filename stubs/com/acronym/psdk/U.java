/*
 * Stand-in for the PSDK library (com.acronym.psdk): the user PSDK.open certified.
 */
package com.acronym.psdk;

public final class U {
    public String p = "";
    public String m = "";

    @Override
    public String toString() {
        return "U{p=" + p + ", m=" + m + "}";
    }
}
