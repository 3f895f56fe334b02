package com.ixlavik.lingdo.lib.okhttp;

/**
 *
 * 服务器返回的统一格式：
 *
 * SUCCESS:
 * {"code": 0, "data": ...}
 *
 * FAILURE:
 * code 不为 0，错误信息在 "desc" 与 "data" 中
 *
 */
public final class ResponseConstants {
    public static final String KEY_CODE = "code";
    public static final String KEY_DESC = "desc";
    public static final String KEY_DATA = "data";
    public static final int CODE_SUCCESS = 0;
    /**
     * Both local codes are negative and so differ from CODE_SUCCESS. CODE_PARSE_ERROR marks an
     * empty body, unreadable fields or a null parse result.
     */
    public static final int CODE_PARSE_ERROR = -100;
    public static final int CODE_FAILURE = -200;
    public static final String MSG_PARSE_ERROR = "服务器返回数据解析错误";
}
