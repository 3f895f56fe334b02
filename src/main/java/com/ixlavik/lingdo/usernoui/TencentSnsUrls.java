/*
 * Holds two fixed custom-scheme URIs and two server callback URLs built from DomainConfig.baseUrl.
 */
package com.ixlavik.lingdo.usernoui;

import com.ixlavik.lingdo.lib.config.DomainConfig;

public final class TencentSnsUrls {
	public static final String SKYNET_SNS_URL = "skynet://sns/tencent";
	public static final String AUTH_CALLBACK_URL = "auth://tauth.qq.com/tencentsns/callback";

	/**
	 * Evaluated once when the class is initialized; a later change to DomainConfig.baseUrl does
	 * not reach this field unless it is reassigned.
	 */
	public static String TENCENT_SNS_CALLBACK_URL = DomainConfig.baseUrl + "tencentsns/callback";

	public static String SOCIAL_LOGIN_CALLBACK_URL = DomainConfig.baseUrl + "tencent/social_login_callback";
}
