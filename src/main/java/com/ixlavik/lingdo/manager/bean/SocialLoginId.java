/*
 * Result type of the openid_sessionid request that LoginRunnable sends.
 */
package com.ixlavik.lingdo.manager.bean;

import com.ixlavik.lingdo.plugin.ProguardObject;

public class SocialLoginId extends ProguardObject {
    public String player_id;
    public String openid;
    public String sessionid;
}
