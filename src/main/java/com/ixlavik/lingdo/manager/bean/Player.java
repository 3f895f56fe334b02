/*
 * Holds one player's profile, counters and login data as public fields.
 */
package com.ixlavik.lingdo.manager.bean;

import com.ixlavik.lingdo.plugin.ProguardObject;

public final class Player extends ProguardObject {

    public boolean is_new_comer;
    public String id;
    public String nickname;
    public String avatar_url;
    public int level;
    public int points;
    public int coins;
    public int total_followers;
    public int total_friends;
    public int total_games;
    public int total_achivements;
    /**
     * In open-id mode LoginRunnable copies open_id and session_id into SettingsStore, and it saves
     * nickname and id as the last user.
     */
    public String open_id;
    public String session_id;
    public String last_game;
    public boolean has_password;//是否有密码
    public boolean is_friend;//是否是好友
    public String email;//email地址
    public int gender;//性别
    public String message;
    public long created;
}
