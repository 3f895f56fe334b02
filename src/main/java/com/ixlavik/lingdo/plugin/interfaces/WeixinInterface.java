/*
 * Declares a WeChat login and share plugin. A message is described by a map keyed with the KEY_
 * constants: KEY_MSG_TYPE selects text, image, web page or app data through the MSG_TYPE_ values.
 * KEY_SHARE_TYPE selects timeline or single chat through the TYPE_SHARE_ values. Login, user info,
 * access token and share count come back through a PluginCallback, while the install and timeline
 * checks return booleans.
 */
package com.ixlavik.lingdo.plugin.interfaces;

import android.app.Activity;

import com.ixlavik.lingdo.plugin.PluginCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信登录和分享的接口。
 */
public interface WeixinInterface {
    /**
     * The value ranges overlap, since MSG_TYPE_TEXT and TYPE_SHARE_TIMELINE are both 1. The key a
     * number is stored under decides its meaning. The key string matches QQInterface.KEY_MSG_TYPE.
     */
    public static final String KEY_MSG_TYPE = "msg_type";

    /**
     * These keys describe the content of the shared message; the MSG_TYPE_ value decides which of
     * them apply.
     */
    public static final String KEY_INCLUDE_MSG = "is_include_msg";
    public static final String KEY_THUMB = "thumb";
    public static final String KEY_MSG_IMAGE_URL = "image_url";
    public static final String KEY_MSG_WEB_URL = "web_url";
    public static final String KEY_MSG_TEXT = "text";
    public static final String KEY_DESC = "desc";
    public static final String KEY_TITLE = "title";

    /** 分享类型：纯文本分享 */
    public static final int MSG_TYPE_TEXT = 1;
    /** 分享类型：图片分享 */
    public static final int MSG_TYPE_IMAGE = 2;
    /** 分享类型：网页分享 */
    public static final int MSG_TYPE_WEB_URL = 3;
    /** 分享类型：应用分享 */
    public static final int MSG_TYPE_APP_DATA = 4;

    /** Byte类型的图片 */
    public static final String KEY_MSG_IMAGE_BYTE = "imageBYTE";

    /** 分享类型，值为 {@link #TYPE_SHARE_TIMELINE} 或 {@link #TYPE_SHARE_SESSION} */
    public static final String KEY_SHARE_TYPE = "share_type";
    /** 分享到微信的朋友圈 */
    public static final int TYPE_SHARE_TIMELINE = 1;
    /** 分享到微信的聊天界面中对某个联系人 */
    public static final int TYPE_SHARE_SESSION = 2;

    public void sendWeixinMessage(PluginCallback pluginCallback);

    public void sendWeixinMessage(HashMap<String, Object> map, PluginCallback pluginCallback);


    /**
     * Takes the destination as an int argument instead of a KEY_SHARE_TYPE map entry. The
     * destination codes declared here are TYPE_SHARE_TIMELINE (1) and TYPE_SHARE_SESSION (2).
     */
    public void sendWeixinMessage(int shareTo, String filePath, Map<String, Object> map, PluginCallback pluginCallback);
    public void sendWeixinMessage(int shareTo, Map<String, Object> map, PluginCallback pluginCallback);

    public void getWeixinShareCount(PluginCallback pluginCallback);

    /**
     * Returns its answer directly rather than through a callback, so it can be called before any
     * share.
     */
    public boolean isWXAppInstalled();

    public boolean isWeixinTimelineSupported();


    public void login(Activity activity, String extendValue, PluginCallback pluginCallback);

    public void getWXUserInfo(PluginCallback pluginCallback);

    /*****
     * 微信红包发送数据
     * @param BonusType 发送的类型 手气红包or普通红包
     */
    public void sendWXRedPackageMessage(int BonusType, int price, PluginCallback pluginCallback);

    /** 微信登录 */
    public void loginWithLocalRecord(PluginCallback pluginCallback);

    /**
     * Reports only through the callback; there is no return value to read.
     */
    public void getWeixinLoginAccessToken(PluginCallback pluginCallback);


}
