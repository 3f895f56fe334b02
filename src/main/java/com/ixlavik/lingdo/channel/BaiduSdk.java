/*
 * Connects the Baidu game SDK to the plugin host. init reads the app settings, starts the SDK and
 * creates the ad page and analytics objects. Later calls for login, account switch, pay, exit and
 * session events go through small listener classes, which call back into this object's result
 * helpers. The login flag, float-window flag, ad page and pause handler are static, so every
 * instance shares them. init must run first, with an Activity as context, because the lifecycle
 * hooks and exit rely on what it stores.
 */
package com.ixlavik.lingdo.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.platformsdk.PayOrderInfo;
import com.ixlavik.lingdo.lib.config.DomainConfig;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.plugin.interfaces.LingdoPluginApi;
import com.ixlavik.lingdo.lib.utils.DeviceIdUtil;
import com.ixlavik.lingdo.lib.utils.Logger;
import com.ixlavik.lingdo.lib.utils.PackageUtil;
import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.interfaces.ISdkPluginApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapts the Baidu game SDK to ISdkPluginApi. Each SDK result reaches the caller through the
 * LingdoPluginApi helpers on a PluginCallback.
 */
public class BaiduSdk extends LingdoPluginApi implements ISdkPluginApi {
	String tag = getClass().getSimpleName();
	/**
	 * Static, so one ad page is shared across instances; it is built only at the end of an init
	 * that gets past the settings checks.
	 */
	private static ActivityAdPage ad = null;
	private ActivityAnalytics activityAnalytics;

	/**
	 * Read in init, which fails when it is empty, and parsed as an int in pay.
	 */
	private static String exchangeRatio;

	Context context;
	private HashMap<String, String> mHashMap = new HashMap<String, String>();

	/**
	 * Set by loginRequestLeDou and cleared by init and by cancelled or failed logins;
	 * showFloatView does nothing while it is false.
	 */
	static boolean isLogin = false;
	private static boolean isFloatShown = false;

	/**
	 * Receives an init-success result each time the ad page closes; it stays null until
	 * setGamePauseHandler is called, and the most recent call from any instance wins.
	 */
	static PluginCallback gamePauseHandler = null;

	@Override
	public int getPaymentMethod() {
		return 55;
	}

	@Override
	public void init(Context context,
			Map<String, Object> params,
			final PluginCallback pluginResultHandler) {
		/**
		 * 初始化
		 */
		this.context = context;
		// Checked before any setting is read, so a null handler fails here rather than inside the
		// response listeners.
		if (pluginResultHandler == null) {
			throw new NullPointerException("initialize error, for  PluginCallback is null");
		}
		isLogin = false;

		String appId = null;
		String appKey = null;
		String orientation = null; // "1"为竖屏，其他为横屏
		// 多酷的游戏需要使用老的AppID和AppKey
		String oldAppId = null;
		String oldAppKey = null;

		// 读取配置参数
		try {
			appId = SettingsStore.getInstance().getValue("BAIDU_APP_ID");
			appKey = SettingsStore.getInstance().getValue("BAIDU_APP_KEY");
			orientation = SettingsStore.getInstance().getValue("orientation");
			exchangeRatio = SettingsStore.getInstance().getValue("BAIDU_EXCHANGE_RATIO");
			oldAppId = SettingsStore.getInstance().getValue("BAIDU_OLD_APP_ID");
			oldAppKey = SettingsStore.getInstance().getValue("BAIDU_OLD_APP_KEY");
			Logger.debug(tag, "appid=" + appId + " appKey=" + appKey);
			Logger.debug(tag, "old_appid=" + oldAppId + " old_appkey=" + oldAppKey);
			// These four values are required, and the old id pair is optional and checked below.
			// An empty value or any exception while reading reports an init error and returns,
			// leaving ad and activityAnalytics null.
			if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(orientation) || TextUtils.isEmpty(exchangeRatio)) {
				Log.i(tag, "初始化失败，参数未传入");
				this.initLedouSdkError(pluginResultHandler);
				return;
			}
		} catch (Exception e) {
			this.initLedouSdkError(pluginResultHandler);
			return;
		}
		
		// The literal string "null" counts as absent, as does an empty value; only a complete pair
		// is passed to the SDK.
		if("null".equals(oldAppId) || "null".equals(oldAppKey) || TextUtils.isEmpty(oldAppId)
				|| TextUtils.isEmpty(oldAppKey)) {
			Logger.debug(tag, "多酷AppId和AppKey”没有在开发者平台显示");
		} else {
			Logger.debug(tag, "多酷AppId和AppKey”在开发者平台显示");
			BDGameSDK.oldDKSdkSetting(oldAppId, oldAppKey);
		}

		BDGameSDKSetting bdGameSDKSetting = new BDGameSDKSetting();// 创建BDGameSDKSetting对象
		bdGameSDKSetting.setAppID(Integer.valueOf(appId));// 设置appId，必传
		bdGameSDKSetting.setAppKey(appKey);// 设置appKey，必传
		bdGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);// 设置为正式环境RELEASE
		// Landscape is the default; only an orientation of exactly "1" switches to portrait, so
		// "0" and "2" both stay landscape.
		bdGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);// 横竖屏朝向参数，需对应游戏资源设置
		if ("1".equals(orientation)) {
			bdGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT);
		}
		// Init completes asynchronously: InitResponseHandler reports success or error to the
		// handler later. The cast requires context to be an Activity.
		BDGameSDK.init((Activity) context, bdGameSDKSetting, new InitResponseHandler(this, context, pluginResultHandler));
		activityAnalytics = new ActivityAnalytics((Activity) context);
		ad = new ActivityAdPage((Activity) context, new AdPageCloseListener(this));
	}

	@Override
	public boolean isFuncSupport(int type) {
		return false;
	}

	@Override
	public void enterPlatform(Context context, PluginCallback pluginResultHandler) {
	}

	@Override
	public void exit(Context context, PluginCallback pluginResultHandler) {
		// Uses the context stored by init, not the argument; the handler is told only once the SDK
		// confirms the exit.
		BDGameSDK.gameExit(this.context, new GameExitListener(this, pluginResultHandler));
	}

	@Override
	public void showLoginView(Context context, Map<String, Object> params,
			final PluginCallback pluginResultHandler) {
		/**
		 * 登录
		 */
		Logger.debug(tag, "login");
		// Both listeners are registered before login and keep the same handler, so later
		// float-window switches and session expiry report to the caller of this login.
		setSuspendWindowChangeAccountListener(pluginResultHandler);
		setSessionInvalidListener(pluginResultHandler);
		BDGameSDK.login(new LoginResponseHandler(this, context, pluginResultHandler));
	}

	@Override
	public void changeAccount(Activity activity,
			PluginCallback pluginResultHandler) {
	}

	@Override
	public void logout(Context context, PluginCallback pluginResultHandler) {
		BDGameSDK.logout();
		if (pluginResultHandler != null) {
			logoutLedouSdk(pluginResultHandler);
		}
	}

	@Override
	public void pay(Context context, Map<String, Object> params,
			final PluginCallback pluginResultHandler) {
		/**
		 * 支付
		 */
		String orderId = (String) params.get("orderId");
		String productName = (String) params.get("productName");
		String gameId = (String) params.get("gameId");
		// params must hold wapMoney as a Float, because a missing value fails at unboxing. A null
		// product name becomes empty and also serves as the description.
		if (productName == null) {
			productName = "";
		}
		float wapMoney = (Float) params.get("wapMoney");
		if (wapMoney <= 0)
			wapMoney = 0.0f;
		String productDesc = productName;

		if (TextUtils.isEmpty(gameId)) {
			gameId = "none";
		}

		// The amount is truncated to whole units: 6.9 becomes 6 and is charged as 600 cents, while
		// 0.5 becomes 0, which the range check rejects with a toast and a cancel result. The
		// accepted range is 1 to 99998.
		int wapInt = Float.valueOf(wapMoney).intValue();

		if ((wapInt < 99999) && (wapInt > 0)) {
			String extInfo = orderId;
			// External channels append the game id; for example, order A1 with no game id gives
			// "A1__none".
			if (SettingsStore.getInstance().isExternalChannel()) {
				extInfo = orderId + "__" + gameId;			
			}
			int exchange = Integer.valueOf(this.exchangeRatio);
			Logger.debug(tag, "兑换比例为：" + exchange);

			// 创建支付订单信息
			PayOrderInfo orderInfo = new PayOrderInfo();
			orderInfo.setCooperatorOrderSerial(orderId);// 设置商户订单号
			orderInfo.setProductName(productDesc);// 设置商品名称
			orderInfo.setTotalPriceCent(Long.parseLong(String.valueOf(wapInt)) * 100);// 以分为单位
			orderInfo.setRatio(exchange);
			orderInfo.setCpUid(BDGameSDK.getLoginUid());
			orderInfo.setExtInfo(extInfo);

			// The result arrives later through PayResponseHandler, which maps SDK result codes to
			// success, cancel or error.
			BDGameSDK.pay(orderInfo, null, new PayResponseHandler(this, pluginResultHandler));
		} else {
			Toast.makeText(context, "输入金额有误！", Toast.LENGTH_SHORT).show();
			if (pluginResultHandler != null) {
				payLedouSdkCancel(pluginResultHandler);
			}
		}
	}

	public void setGamePauseHandler(PluginCallback pluginResultHandler) {
		Logger.debug(tag, "set game pause handler");
		gamePauseHandler = pluginResultHandler;
	}

	@Override
	public void onApplicationCreate(Context context) {
	}

	@Override
	public void attachBaseContext(Context context) {
		Log.d(tag, "attachBaseContext");
	}

	@Override
	public void onCreate(Context context, Bundle savedInstanceState) {
	}

	@Override
	public void onStart(Context context) {
	}

	@Override
	public void onResume(Context context) {
		Logger.debug(tag, "onResume");
		// ad and activityAnalytics are created in init(), and stay null when init() returned early.
		if (ad != null) {
			activityAnalytics.onResume();
			ad.onResume();
		}
		BDGameSDK.onResume((Activity) context);
	}

	@Override
	public void onPause(Context context) {
		Logger.debug(tag, "onPause");
		if (ad != null) {
			ad.onPause();
			activityAnalytics.onPause();
		}
		BDGameSDK.onPause((Activity) context);
	}

	@Override
	public void onStop(Context context) {
		Logger.debug(tag, "onStop");
		if (ad != null) {
			ad.onStop();
		}
	}

	@Override
	public void onRestart(Context context) {
	}

	@Override
	public void onSaveInstanceState(Context context, Bundle outState) {
	}

	@Override
	public void onDestroy(Context context) {
		Logger.debug(tag, "onDestroy");
		// Closing the float view and clearing the flag lets showFloatView show it again after the
		// next login.
		if (ad != null) {
			ad.onDestroy();
		}
		BDGameSDK.closeFloatView((Activity) context);
		isFloatShown = false;
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * 拼接乐逗登录地址并回调登录或切换账号结果
	 * 
	 * @param context
	 * @param handler
	 */
	final void loginRequestLeDou(Context context, PluginCallback handler, boolean isSwitch) {
		// Set before the URL is built, on both the login and the switch path, which is what lets
		// showFloatView proceed.
		isLogin = true;
		String udid = PackageUtil.getUdid(context);
		String nudid = DeviceIdUtil.getNudid(context);
		String cid = SettingsStore.getInstance().getChannelId();
		String imei = PackageUtil.getImei(context);

		HashMap<String, String> values = new HashMap<String, String>(1);
		String url = null;
		// External channels use the absolute base URL and others a relative path. The query then
		// carries the device ids, the channel id and the SDK's current access token and uid.
		if (SettingsStore.getInstance().isExternalChannel()) {
			url = DomainConfig.baseUrl + "login/baidu/1.0";
		} else {
			url = "sns/baiduLogin";
		}
		url = url + "?udid=" + udid + "&nudid=" + nudid + "&channel_id=" + cid + "&imei=" + imei;
		url = url + "&access_token=" + BDGameSDK.getLoginAccessToken() + "&uid=" + BDGameSDK.getLoginUid() + "&version=new_3.6";
		// The single key login_oauth_url carries the URL to the caller. isSwitch picks the
		// switch-success or login-success helper, and with a null handler nothing is reported
		// while isLogin stays true.
		values.put("login_oauth_url", url);
		
		Logger.debug(tag, "access_token/userId：***/" + BDGameSDK.getLoginUid());

		if (handler != null) {
			if (isSwitch) {
				this.switchLedouSdkSuccess(handler, values);
			} else {
				this.loginLedouSdkSuccess(handler, values);
			}
		}
	}

	/**
	 * 设置悬浮窗切换账号的监听
	 */
	private void setSuspendWindowChangeAccountListener(final PluginCallback handler) {
		BDGameSDK.setSuspendWindowChangeAccountListener(new SwitchAccountResponseHandler(this, handler));
	}

	/**
	 * 设置会话失效的监听
	 */
	private void setSessionInvalidListener(final PluginCallback handler) {
		BDGameSDK.setSessionInvalidListener(new SessionInvalidListener(this, handler));
	}

	@Override
	public void showFloatView(Context context) {
		// Shown only after login and only once until onDestroy closes it, so later calls return early.
		if (!isLogin || isFloatShown) {
			return;
		}
		isFloatShown = true;
		Logger.debug(tag, "showFloatView");
		BDGameSDK.showFloatView((Activity) context);
	}
	
	@Override
	public void dismissFloatView(Context context) {
	}

	@Override
	public void setExtraBundle(Bundle bundle) {
	}

	@Override
	public void releaseSdkResource(Context context) {
		Logger.info("TAG", "恭喜你到达->releaseSdkResource");
	}
}
