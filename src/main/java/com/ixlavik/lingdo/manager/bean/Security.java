/*
 * Holds a phone number and three per-service switches that allow achievements to be sent out.
 */
package com.ixlavik.lingdo.manager.bean;

import com.ixlavik.lingdo.plugin.ProguardObject;

public class Security extends ProguardObject {

    public String phone;
    public boolean allow_achivement_send_weibo_tencent;
    public boolean allow_achivement_send_weibo_sina;
    public boolean allow_achivement_send_weibo_renren;
}
