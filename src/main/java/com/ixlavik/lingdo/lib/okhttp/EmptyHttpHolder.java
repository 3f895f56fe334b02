/*
 * Declares an empty final class with no fields or methods.
 */
package com.ixlavik.lingdo.lib.okhttp;

public final class EmptyHttpHolder {

}
