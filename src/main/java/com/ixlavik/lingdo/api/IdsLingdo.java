/*
 * Facade between the game and the SDK's managers. The game sets its listeners, calls initialize
 * and forwards its activity lifecycle, and each request goes to JointManager or ChannelManager
 * with a PluginCallback. Those callbacks map a PluginResult's code, and where given its Integer or
 * Map data, onto the listener methods. The init, login and exit listeners live in static fields
 * and are read when a result arrives, not when the request is made, so a later setter also affects
 * requests already in flight; a null listener drops the result.
 */
package com.ixlavik.lingdo.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixlavik.lingdo.common.bean.UserInfo;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.lib.utils.Logger;
import com.ixlavik.lingdo.manager.JointManager;
import com.ixlavik.lingdo.manager.login.ChannelManager;
import com.ixlavik.lingdo.plugin.ActivityHolder;
import com.ixlavik.lingdo.plugin.Plugin;
import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.PluginManager;
import com.ixlavik.lingdo.plugin.PluginResult;
import com.ixlavik.lingdo.plugin.PluginResult.ResultCode;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's facade for the game: listeners in, plugin calls out. Results of the plugins come
 * back as PluginResults and are turned into the listeners' calls here.
 */
public final class IdsLingdo {

	private static final String TAG = "IdsLingdo";

	/** Runs the SDK's API work on the main looper. */
	public static Handler sApiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Static and replaced by each setter call; the callbacks below check them for null before use.
	 */
	private static InitListener initListener;
	private static LoginListener loginListener;
	private static OnGameExitCallBack exitNotify;
	/**
	 * Read by charge at each call, so changing it affects only charges started later.
	 */
	private static boolean chargeOnce;

	private IdsLingdo() {
	}

	public interface InitListener {
		void onSuccess();

		void onError(String error);
	}

	public interface LoginListener {
		void onSuccess(UserInfo userInfo);

		void onLogout();

		void onFailed(int code, String message);

		void onCancel();
	}

	public interface ChargeListener {
		void onSuccess(String sdkOrderID, String extrasParams);

		void onFailed(int code, String msg);

		void onCancel();
	}

	public interface OnGameExitCallBack {
		void onGameExit();

		void onNoConfirmDialogExit();
	}

	public interface OnCallBack {
		void onComplete();
	}

	/** The app id and key the game was given. */
	public static class Settings {
		private final String appId;
		private final String appKey;

		public Settings(String appId, String appKey) {
			this.appId = appId;
			this.appKey = appKey;
		}

		/**
		 * A new map on every call; initialize copies it into SettingsStore.
		 */
		public Map<String, String> getParams() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("app_id", appId);
			params.put("app_key", appKey);
			return params;
		}
	}

	public static void attachBaseContext(Context context) {
		SettingsStore.getInstance(context);
		ChannelManager.getInstance().attachBaseContext(context);
	}

	/**
	 * Creates the plugins the settings list.
	 */
	public static void onApplicationCreate(Context context) {
		SettingsStore.getInstance(context);
		PluginManager.getInstance(context);
		ChannelManager.getInstance().onApplicationCreate(context);
	}

	public static void setInitListener(InitListener listener) {
		initListener = listener;
	}

	public static void setExitNotify(OnGameExitCallBack callBack) {
		exitNotify = callBack;
	}

	public static void setLoginListener(LoginListener listener) {
		loginListener = listener;
	}

	/**
	 * Starts the channel's init; once it succeeds the base plugin runs its update and config
	 * checks.
	 */
	public static void initialize(final Activity activity, Settings settings) {
		// The app id and key are stored before the plugins and the init listener are set up.
		SettingsStore store = SettingsStore.getInstance(activity);
		store.putAll(settings.getParams());
		ActivityHolder.setActivity(activity);
		PluginManager.getInstance(activity);
		JointManager.getInstance().setInitListener(new PluginCallback() {
			public void onHandlePluginResult(PluginResult result) {
				// On OK the game hears success before the base plugin's checks start.
				if (result.getCode() == ResultCode.OK) {
					if (initListener != null) {
						initListener.onSuccess();
					}
					Plugin base = PluginManager.getInstance(activity).getPlugin("base");
					if (base != null) {
						// The five values must match the five parameter types in order: the
						// activity, three nulls and false.
						base.invoke("initialize", new Class[]{Activity.class, String.class, String.class,
								PluginCallback.class, boolean.class}, new Object[]{activity, null, null, null, false});
					}
				} else if (initListener != null) {
					// On any other code only the error is reported, and the base plugin is not
					// invoked.
					initListener.onError(result.getMessage());
				}
			}
		});
	}

	public static void onCreate(Activity activity, Bundle savedInstanceState) {
		// onCreate and onResume both update ActivityHolder, so it holds the most recently created
		// or resumed activity.
		ActivityHolder.setActivity(activity);
		ChannelManager.getInstance().onCreate(activity, savedInstanceState);
		JointManager.getInstance().setCurrentActivity(activity);
	}

	public static void onStart(Activity activity) {
		// The other lifecycle calls forward only their name and the activity.
		ChannelManager.getInstance().forward("onStart", activity);
	}

	public static void onResume(Activity activity) {
		ActivityHolder.setActivity(activity);
		ChannelManager.getInstance().forward("onResume", activity);
	}

	public static void onPause(Activity activity) {
		ChannelManager.getInstance().forward("onPause", activity);
	}

	public static void onStop(Activity activity) {
		ChannelManager.getInstance().forward("onStop", activity);
	}

	public static void onRestart(Activity activity) {
		ChannelManager.getInstance().forward("onRestart", activity);
	}

	public static void onDestroy(Activity activity) {
		ChannelManager.getInstance().forward("onDestroy", activity);
	}

	public static void onSaveInstanceState(Activity activity, Bundle outState) {
		ChannelManager.getInstance().onSaveInstanceState(activity, outState);
	}

	public static void onNewIntent(Intent intent) {
		ChannelManager.getInstance().onNewIntent(intent);
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// The activity is not passed on; only the request and result codes and the data reach the
		// channel.
		ChannelManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public static void login(Activity activity) {
		// login, changeAccount and logout share loginCallback, so the one login listener hears the
		// results of all three.
		JointManager.getInstance().showLoginView(activity, "", loginCallback);
	}

	public static void changeAccount(Activity activity) {
		JointManager.getInstance().changeAccount(activity, loginCallback);
	}

	public static void logout(Activity activity) {
		try {
			JointManager.getInstance().logout(activity, loginCallback);
		} catch (Exception e) {
			// A thrown logout is only logged; the login listener hears nothing then.
			Logger.error(TAG, "logout: " + e.getMessage());
		}
	}

	/**
	 * OK and SHIFT carry the login data; WAIT and error 3 are the channel's logout; CANCEL and
	 * error 1 are a cancelled login.
	 */
	private static final PluginCallback loginCallback = new PluginCallback() {
		public void onHandlePluginResult(PluginResult result) {
			if (loginListener == null) {
				return;
			}
			switch (result.getCode()) {
				case OK:
				case SHIFT:
					// OK and SHIFT results must carry a Map; a missing key turns into the text
					// "null", e.g. no open_id gives openId "null".
					Map data = (Map) result.getData();
					UserInfo userInfo = new UserInfo();
					userInfo.openId = String.valueOf(data.get("open_id"));
					userInfo.sessionId = String.valueOf(data.get("session_id"));
					// The name comes from the stored nick_name, not from the result.
					userInfo.userName = (String) SettingsStore.getInstance().get("nick_name");
					loginListener.onSuccess(userInfo);
					break;
				case CANCEL:
					loginListener.onCancel();
					break;
				case WAIT:
					loginListener.onLogout();
					break;
				default:
					// LoginChooser answers the channel's logout (WAIT, e.g. a session expiry) as error 3,
					// a cancelled login as error 1.
					if (codeOf(result) == 3) {
						loginListener.onLogout();
					} else if (codeOf(result) == 1) {
						loginListener.onCancel();
					} else {
						// Any other code passes the Integer data, or -1, with the result's
						// message.
						loginListener.onFailed(codeOf(result), result.getMessage());
					}
			}
		}
	};

	private static int codeOf(PluginResult result) {
		// Integer data gives its value; anything else, a Map or null, gives -1.
		return result.getData() instanceof Integer ? (Integer) result.getData() : -1;
	}

	/**
	 * With charge-once set, a charge's listener hears only the first result.
	 */
	public static void setCharegeOnce(boolean once) {
		chargeOnce = once;
	}

	public static void charge(Activity activity, Map<Object, Object> params, final ChargeListener listener) {
		// Captured now, so a later setCharegeOnce does not change how this charge answers.
		final boolean once = chargeOnce;
		JointManager.getInstance().showChargeView(activity, params, new PluginCallback() {
			// Kept per charge: with once set, the first result is delivered and later ones are
			// dropped; without it every result reaches the listener.
			private boolean answered;

			public void onHandlePluginResult(PluginResult result) {
				if (listener == null || (once && answered)) {
					return;
				}
				answered = true;
				if (result.getCode() == ResultCode.OK) {
					Map order = (Map) result.getData();
					// The order map's order_id and extra_info are passed as text, "null" when
					// absent.
					listener.onSuccess(String.valueOf(order.get("order_id")), String.valueOf(order.get("extra_info")));
				} else if (result.getCode() == ResultCode.CANCEL) {
					listener.onCancel();
				} else {
					// Failures carry codeOf's value, -1 when the data is not an Integer.
					listener.onFailed(codeOf(result), result.getMessage());
				}
			}
		});
	}

	/**
	 * The channel's OK exits at once; CANCEL asks the game to confirm.
	 */
	public static void exit(Activity activity) {
		JointManager.getInstance().exit(activity, new PluginCallback() {
			public void onHandlePluginResult(PluginResult result) {
				if (exitNotify == null) {
					return;
				}
				// Codes other than OK and CANCEL reach neither callback.
				if (result.getCode() == ResultCode.OK) {
					exitNotify.onGameExit();
				} else if (result.getCode() == ResultCode.CANCEL) {
					exitNotify.onNoConfirmDialogExit();
				}
			}
		});
	}

	public static void releaseSdkResource(Activity activity) {
		// Release and float-view calls go to the channel by name, like the lifecycle calls.
		ChannelManager.getInstance().forward("releaseSdkResource", activity);
	}

	public static void showFloatView(Activity activity) {
		ChannelManager.getInstance().forward("showFloatView", activity);
	}

	public static void dismissFloatView(Activity activity) {
		ChannelManager.getInstance().forward("dismissFloatView", activity);
	}

	public static void setExtraBundle(Bundle bundle) {
		JointManager.getInstance().setExtraBundle(bundle);
	}

	public static boolean isFuncSupport(int func) {
		return ChannelManager.getInstance().isFuncSupport(func);
	}

	public static String getChannelId() {
		// Read from the store without a context, unlike the calls in attachBaseContext and
		// initialize.
		return SettingsStore.getInstance().getChannelId();
	}

	public static void showDashboard(Activity activity, final OnCallBack callBack) {
		JointManager.getInstance().enterPlatform(activity, new PluginCallback() {
			public void onHandlePluginResult(PluginResult result) {
				// Every result code completes, whatever the platform view answered.
				if (callBack != null) {
					callBack.onComplete();
				}
			}
		});
	}
}
