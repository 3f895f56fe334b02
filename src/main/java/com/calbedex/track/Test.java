/*
 * Declares an empty entry point whose main method does nothing.
 */
package com.calbedex.track;

class Test {
    public static void main(String[] args) {
    }

}
