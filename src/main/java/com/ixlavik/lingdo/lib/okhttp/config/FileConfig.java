/*
 * Holds the fixed directory and file names used for the library's on-disk storage: config, cache,
 * ad, crash, response, Fresco cache, and the single file name under which network responses are
 * cached.
 */
package com.ixlavik.lingdo.lib.okhttp.config;

public class FileConfig {
    /**
     * 配置文件相关
     */
    public static final String FILE_NAME_DIR_CONFIG = "config";
    /**
     * 缓存目录
     */
    public static final String FILE_NAME_DIR_CACHE = "cache";
    /**
     * 广告缓存
     */
    public static final String FILE_NAME_DIR_AD = "ad";
    /**
     * 异常捕获
     */
    public static final String FILE_NAME_DIR_CRASH = "crash";
    /**
     * 网络response
     */
    public static final String FILE_NAME_DIR_RESPONSE = "response";
    /**
     * 网络response缓存的文件名
     */
    public static final String FILE_NAME_FILE_RESPONSE = "request.dat";

    /**
     * FRESCO缓存目录
     *
     */
    public static final String FILE_NAME_DIR_FRESCO = "fresco";



}
