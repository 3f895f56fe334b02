package com.ixlavik.lingdo.common.bean;

/**
 * The logged-in user handed to the game.
 */
public class UserInfo {

	public String openId;
	public String sessionId;
	public String userName;
}
