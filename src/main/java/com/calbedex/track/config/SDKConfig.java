package com.calbedex.track.config;

/**
 * 统计SDK配置
 */
public class SDKConfig {

    /**
     * Base URL of the tracking server; request paths are appended to it. The start points it at
     * the backend.
     */
    public static String DGC_SERVER_URL = "http://dgc.service.example/";

    /** Prints stack traces and writes the request log file when true. */
    public static boolean DEBUG_VERSION = false;
}
