package com.ixlavik.lingdo.plugin;

/**
 * Base of the beans that are filled from JSON by field name, so their fields keep their names.
 */
public class ProguardObject {
}
