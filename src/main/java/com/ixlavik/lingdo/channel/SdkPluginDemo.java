/*
 * A test channel plugin that stands in for a real channel SDK. Each channel call builds an
 * AlertDialog whose listeners get this plugin and the caller's PluginCallback and report the
 * result of the chosen button. All dialogs go through show, which posts them to one main-looper
 * Handler. init reports success at once, exit leaves the confirm to the game, and the lifecycle
 * and float-view hooks do nothing.
 */
package com.ixlavik.lingdo.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixlavik.lingdo.lib.utils.Logger;
import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.interfaces.ISdkPluginApi;
import com.ixlavik.lingdo.plugin.interfaces.LingdoPluginApi;

import java.util.Map;

/**
 * The test channel: login, account switch, logout, pay and the platform view each show a dialog
 * whose buttons (and back key) let a tester pick the channel's answer. Dialogs are shown on the
 * main looper, since pay is called from the HTTP thread.
 */
public class SdkPluginDemo extends LingdoPluginApi implements ISdkPluginApi {
	/**
	 * getClass() gives the runtime class, so a subclass logs under its own name.
	 */
	String tag = getClass().getSimpleName();
	/**
	 * Bound to the main looper at construction, whatever thread builds this plugin.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private void show(final AlertDialog.Builder builder) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Every dialog is non-cancelable, so only its buttons or its key listener end it;
				// logout and the platform view set no key listener, so there the back key does
				// nothing.
				builder.setCancelable(false).show();
			}
		});
	}

	@Override
	public int getPaymentMethod() {
		return 0;
	}

	@Override
	public void init(Context context, Map<String, Object> params, PluginCallback pluginResultHandler) {
		Logger.debug(tag, "init");
		// No dialog at init: success is reported right away, on the caller's thread.
		initLedouSdkSuccess(pluginResultHandler);
	}

	@Override
	public boolean isFuncSupport(int type) {
		// Every feature type counts as supported.
		return true;
	}

	@Override
	public void showLoginView(Context context, Map<String, Object> params, PluginCallback pluginResultHandler) {
		// The key listener covers the back key, since the dialog cannot be cancelled.
		show(new AlertDialog.Builder(context).setTitle("测试渠道登录")
				.setPositiveButton("登录成功", new TestLoginDialogListener(this, pluginResultHandler))
				.setNeutralButton("登录失败", new LoginErrorDialogListener(this, pluginResultHandler))
				.setNegativeButton("取消登录", new LoginCancelDialogListener(this, pluginResultHandler))
				.setOnKeyListener(new LoginCancelKeyListener(this, pluginResultHandler)));
	}

	@Override
	public void changeAccount(Activity activity, PluginCallback pluginResultHandler) {
		// A successful switch shares the login-success listener with showLoginView.
		show(new AlertDialog.Builder(activity).setTitle("测试渠道切换账号")
				.setPositiveButton("切换成功", new TestLoginDialogListener(this, pluginResultHandler))
				.setNeutralButton("切换失败", new SwitchAccountErrorListener(this, pluginResultHandler))
				.setNegativeButton("取消切换", new SwitchAccountCancelListener(this, pluginResultHandler))
				.setOnKeyListener(new SwitchAccountKeyListener(this, pluginResultHandler)));
	}

	@Override
	public void logout(Context context, final PluginCallback pluginResultHandler) {
		// Success goes through a lambda straight to logoutLedouSdk; failure has its own listener.
		show(new AlertDialog.Builder(context).setTitle("测试渠道注销")
				.setPositiveButton("注销成功", (dialog, which) -> logoutLedouSdk(pluginResultHandler))
				.setNegativeButton("注销失败", new LogoutErrorDialogListener(this, pluginResultHandler)));
	}

	@Override
	public void pay(Context context, Map<String, Object> params, PluginCallback pluginResultHandler) {
		// Values are read by key and joined with +, so an absent key shows as null; orderId A1,
		// productName Gems and wapMoney 6 read as 订单 A1：Gems 6元.
		show(new AlertDialog.Builder(context).setTitle("测试渠道支付")
				.setMessage("订单 " + params.get("orderId") + "：" + params.get("productName") + " " + params.get("wapMoney") + "元")
				.setPositiveButton("支付成功", new PaySuccessClickListener(this, pluginResultHandler))
				.setNeutralButton("支付失败", new PayErrorClickListener(this, pluginResultHandler))
				.setNegativeButton("支付错误", new PayErrorDialogListener(this, pluginResultHandler))
				.setOnKeyListener(new PayCancelKeyListener(this, pluginResultHandler)));
	}

	@Override
	public void enterPlatform(Context context, PluginCallback pluginResultHandler) {
		// One button only; its listener also gets the context passed in.
		show(new AlertDialog.Builder(context).setTitle("测试渠道平台")
				.setPositiveButton("进入平台", new EnterPlatformSuccessListener(this, pluginResultHandler, context)));
	}

	/**
	 * The test channel has no exit dialog of its own, so the game asks.
	 */
	@Override
	public void exit(Context context, PluginCallback pluginResultHandler) {
		exitLedouSdkNoConfirmDialog(pluginResultHandler);
	}

	/**
	 * Shows the role data the game hands over on the current activity.
	 */
	@Override
	public void setExtraBundle(Bundle bundle) {
		// Posted to the main looper so the caller's thread does not matter; the text uses the
		// Bundle's own toString.
		handler.post(new ToastRunnable(this, "角色数据：" + bundle));
	}

	/**
	 * The application and activity lifecycle hooks below do nothing for the test channel; only
	 * attachBaseContext logs.
	 */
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
	}

	@Override
	public void onPause(Context context) {
	}

	@Override
	public void onStop(Context context) {
	}

	@Override
	public void onRestart(Context context) {
	}

	@Override
	public void onSaveInstanceState(Context context, Bundle outState) {
	}

	@Override
	public void onDestroy(Context context) {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * No float view exists here, so showing and dismissing it do nothing.
	 */
	@Override
	public void showFloatView(Context context) {
	}

	@Override
	public void dismissFloatView(Context context) {
	}

	@Override
	public void releaseSdkResource(Context context) {
	}
}
