/*
 * Declares a QQ login and share plugin. It offers button login, login from a local record, token
 * and user-info fetches, share sending and an install check. Share calls take a HashMap whose keys
 * are the KEY_ constants, with the kind of message set under KEY_MSG_TYPE. Results go to a
 * PluginCallback, except for the sendQQShareMessage overload that takes none.
 */
package com.ixlavik.lingdo.plugin.interfaces;

import android.app.Activity;
import android.content.Context;

import com.ixlavik.lingdo.plugin.PluginCallback;

import java.util.HashMap;

/**
 * 支持qq登录和分享的几种接口.
 */

public interface QQInterface {
    /**
     * The SHARE_TYPE_ constants below are the int values declared for this key.
     */
    public static final String KEY_MSG_TYPE = "msg_type";

    /**
     * 用户的游戏ID
     */
    public static final String KEY_GAME_PLAER_ID = "game_player_id";
    /**
     * 分享到哪里
     */
    public static final String KEY_SHARE_TO = "share_to";

    /**
     * 分享的标题
     */
    public static final String KEY_TITLE = "title";

    /**
     * 分享的图片的地址
     */
    public static final String KEY_IMGURL = "imgUrl";

    /**
     * 分享时的要访问的连接地址
     */
    public static final String KEY_TARGETURL = "targetUrl";
    /**
     * 分享消息体
     */
    public static final String KEY_SUMMARY = "summary";
    /**
     *  分享的应用名字
     */
    public static final String KEY_APPNAME = "appName";
    /**
     * 分享模板的id号
     */
    public static final String KEY_TEMPLET_IDENTIFIER = "templetIdentifier";

    /**
     * 本地的图片的路径
     */
    public static final String KEY_IMAGE_LACAL_PATH = "iamgeLocalPath";

    /**
     * Byte类型的图片
     */
    public static final String KEY_IMAGE = "image";

    /**
     * Share types are not contiguous: they are 1, 5 and 6. A check must compare against each
     * constant rather than a numeric range.
     */
    public static final int SHARE_TYPE_DEFAULT = 1;
    //5：图片，模板： 6
    public static final int SHARE_TYPE_IMAGE = 5;
    public static final int SHARE_TYPE_TEMPLET = 6;

    /**
     * QQ按钮登录
     */
    public void login(Activity activity, String extendValue, PluginCallback pluginCallback);

    /**
     * QQ 自动登录
     */
    public void loginWithLocalRecord(PluginCallback pluginCallback);

    /**
     * 获取QQTOken
     */
    public void getSnsToken(Activity activity, String extendValue, PluginCallback pluginCallback);



    /**
     * Unlike login and getSnsToken, this takes no Activity or extend value, only the callback.
     */
    public void getQQUserInfo(PluginCallback pluginCallback);

    /**
     * 分享接口
     */
    public void sendQQShareMessage(Activity activity, HashMap<String, Object> map);

    /**
     * Does the same as the two-argument overload but also returns the outcome through
     * pluginCallback.
     */
    public void sendQQShareMessage(Activity activity, HashMap<String, Object> map, PluginCallback pluginCallback);

    /**
     * Takes a Context for the installed-app check, whereas WeixinInterface.isWXAppInstalled takes
     * none.
     */
    public boolean isQQAppInstall(Context context);


}
