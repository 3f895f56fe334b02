/*
 * Stand-in for the PSDK library (com.acronym.psdk): the answer to PSDK.open.
 */
package com.acronym.psdk;

public interface PSDKCallback {
    void finish(U u);
}
