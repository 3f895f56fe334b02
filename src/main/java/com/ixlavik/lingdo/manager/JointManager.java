/*
 * Plugin entry point, normally used through the getInstance singleton, that fronts a channel SDK.
 * Most public calls delegate to ChannelManager, while login state lives in LoginChooser and
 * settings in SettingsStore. Initialization runs through setInitListener, which wraps the caller's
 * callback in InitCallback so initFinished turns true when the channel reports back. Payment is
 * the longest path: showChargeView checks the pay switch, the login state and a 2-second tap
 * interval, reads the purchase map, then either posts a peak order with PeakPaymentCallback or
 * creates a direct order through HttpClient with DirectPaymentCallback. Both callbacks later hand
 * the order to ChannelManager.pay, and UI work such as toasts and login is posted to the inherited
 * handler.
 */
package com.ixlavik.lingdo.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixlavik.lingdo.lib.config.DomainConfig;
import com.ixlavik.lingdo.lib.core.HttpClient;
import com.ixlavik.lingdo.lib.core.RequestCallback;
import com.ixlavik.lingdo.lib.net.SdkCore;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.lib.utils.FuncManager;
import com.ixlavik.lingdo.lib.utils.IdGenerator;
import com.ixlavik.lingdo.lib.utils.Logger;
import com.ixlavik.lingdo.lib.utils.SdkException;
import com.ixlavik.lingdo.lib.utils.UserInfo;
import com.ixlavik.lingdo.manager.login.ChannelManager;
import com.ixlavik.lingdo.manager.login2.LoadingDialogHelper;
import com.ixlavik.lingdo.manager.login2.LoginChooser;
import com.ixlavik.lingdo.manager.pay.Payment;
import com.ixlavik.lingdo.manager.pay.PaymentManager;
import com.ixlavik.lingdo.plugin.Plugin;
import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.PluginResult;
import com.ixlavik.lingdo.plugin.PluginResult.ResultCode;
import com.ixlavik.lingdo.plugin.interfaces.JointManagerInterface;
import com.ixlavik.lingdo.plugin.interfaces.OnLoginListener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class JointManager extends Plugin implements JointManagerInterface, OnLoginListener {

	/**
	 * Created lazily by initCfgConfigFile; getConfig and the getters built on it dereference it,
	 * so onInitialize or initCfgConfigFile must run first.
	 */
	private CfgConfigFile configFile;
	private SdkCore sdkCore;
    String logTag = "JointManager";
	/**
	 * Package-visible so InitCallback can set it; it turns true on the first channel init result
	 * of any code, and nothing in this class clears it.
	 */
	boolean initFinished = false;
	/**
	 * Shared by every ConfigRequestCallback of this manager; once it reaches 5, no further config
	 * retries are issued.
	 */
	int requestRetryCount = 0;
	/**
	 * quantity, openId, serverUid and gameId are set in showChargeView only when peak payment is
	 * enabled and are read when the peak order is built; gameId is also read by
	 * PeakPaymentCallback.
	 */
	private int quantity;
	private String openId;
	private String serverUid;
	String gameId;
	private List<String> methodNames;
	
	/**
	 * A zero-length array that serves only as the monitor guarding creation of the singleton.
	 */
	private static byte[] LOCK = new byte[0];

	private static JointManager instance = null;

	private final int payIntervalMillis = 2000;
	//上一次点击支付的时间，两次支付间隔不小于payIntervalMillis
	private long lastPayTime = 0;
	private LoadingDialogHelper loadingDialog;

	@Override
	public String getVersion(){
		return super.getVersion();
	}
	public void initCfgConfigFile(Context context) {
		if (configFile==null){
			configFile = new CfgConfigFile(context);
		}
		
	}

	/**
	 * Public, so instances other than the one held by getInstance can still be created.
	 */
	public JointManager() {
	}

	/**
	 * 获取静态实例
	 * 
	 * 
	 * @return 如果实例为空，则new一个实例
	 */
	public static JointManager getInstance() {
		// The second null check inside the lock stops two threads that both saw null from each
		// creating an instance.
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new JointManager();
				}
			}
		}
		return instance;
	}


	@Override
	public void initSdk(Context context, final PluginCallback callback) {
		// Login state is cleared before the channel init, so isGoPay and setCurrentActivity treat
		// the user as logged out after any init.
		LoginChooser.getInstance().setLoggedIn(false);
		ChannelManager.getInstance().init(context, null, callback);
	}

	/**
	 * Issues an authorized GET to baseUrl + "payInfos" on the HTTP executor. urlKey and
	 * configListener are not sent; they are kept in the callback so a failed attempt can call back
	 * here with the same arguments.
	 */
	final void requestConfig(final String urlKey, HashMap<String, Integer> parameters, final ConfigListener configListener) {
		requestOauth("GET", DomainConfig.baseUrl + "payInfos", parameters, new ConfigRequestCallback(this, configListener, urlKey, parameters));

	}

	interface ConfigListener {
		void onComplete();
	}

	@Override
	public void onUserLoggedIn(Activity activity) {
		ChannelManager.getInstance().notifyUserLoggedIn();
	}

	public String getLoginType() {
		return getConfig("platform_type");
	}

	public String getPluginSdkClassName() {
		return this.getConfig("plugin_sdk_class_name");
	}

	@Override
	public void showChargeView(final Activity activity, Map<Object, Object> map, final PluginCallback callback) {
		// A null map throws instead of reporting through the callback.
		if(map == null){
			throw new RuntimeException("map   不可为空！");
		}
		// When isGoPay refuses, it has already reported or posted whatever it sends, and nothing
		// more is done here.
		if(!isGoPay(callback))
			return;

		// String.valueOf turns a missing key into the text "null", so these strings are never null
		// when passed on.
		String extral_info = String.valueOf(map.get("extral_info"));
		String serverId = String.valueOf(map.get("serverId"));
		// wapMoney must be a numeric String: a missing value, non-numeric text or another type
		// throws here before any request is made.
		float wapMoney = Float.valueOf((String) map.get("wapMoney"));//总金额
		String productName = String.valueOf(map.get("productName"));
		String productDesc = String.valueOf(map.get("product_des"));
		final String amount = String.valueOf(map.get("amount"));
		final String rate = String.valueOf(map.get("rate"));
		final String product_desc = String.valueOf(map.get("product_des"));
		final String monetaryunit = String.valueOf(map.get("monetaryunit"));
		final String charge_id = String.valueOf(map.get("charge_id"));
		final String goods_id = String.valueOf(map.get("goods_id"));

		if(SettingsStore.getInstance().isPeakEnabled()) {
			// amount must be an integer string on the peak path; "1.5" or the text "null" throws
			// NumberFormatException.
			quantity = Integer.valueOf(amount);
			serverUid = (String) map.get("server_uid");
			openId = SettingsStore.getInstance().getValue("openid");
			gameId = SettingsStore.getInstance().getValue("gameid");
			Logger.info(logTag, "gameId:" + gameId);
		}

		// Amounts under 1, e.g. 0.5, only post a toast, and the plugin callback receives no
		// result.
		if(wapMoney < 1) {
			handler.post(new MinAmountToast(this));
		}
		else{

			HashMap<String, String> pay_params = new HashMap<>();
			// The same generated product id goes into both the direct and the peak request.
			String product_id = "3" + IdGenerator.next();
			pay_params.put("product_id", product_id);

			pay_params.put("extral_info", extral_info);
			pay_params.put("server_id", serverId);
			pay_params.put("product_name", productName);

			Object notifyUrl = map.get("notifyurl");
			// notifyUrl is added only when the key is present and its text is non-empty; the null
			// check comes first so the text "null" is never sent.
			if (notifyUrl != null) {
				String notifyUrlText = String.valueOf(notifyUrl);
				if (!TextUtils.isEmpty(notifyUrlText)) {
					pay_params.put("notifyUrl", notifyUrlText);
				}
			}

			// Channel pay params go in after the fields above and replace any key of the same
			// name.
			HashMap<String, String> channelPayParams = ChannelManager.getInstance().getPayParams(activity);
			if (channelPayParams != null) {
				pay_params.putAll(channelPayParams);
			}

			if(SettingsStore.getInstance().isPeakEnabled())
			{
				// The peak order URL ends with the ChannelUniqueId setting read from
				// SettingsStore.
				String payURL = DomainConfig.peakUrl + "orders/" + SettingsStore.getInstance().getValue("ChannelUniqueId"); //API地址
				final int payMethod = ChannelManager.getInstance().getPayMethod();//付款方式
				// The channel params are fetched again for the peak map and merged after the peak
				// fields below, so channel values win on clashing keys.
				HashMap<String, String> payParams = ChannelManager.getInstance().getPayParams(activity);

				HashMap peakPayParams = new HashMap<>();
				peakPayParams.put("product_id", product_id);
				peakPayParams.put("product_name", productName);
				peakPayParams.put("open_id", openId);
				peakPayParams.put("server_id", serverId);
				peakPayParams.put("server_uid", serverUid);

				// 100 * wapMoney stays a float, so 6.0 yuan is sent as 600.0 rather than an
				// integer.
				peakPayParams.put("price", 100 * wapMoney);//单位为分
				peakPayParams.put("quantity", quantity);//购买数量
				peakPayParams.put("type", PaymentManager.TYPE_RECHARGE);//type固定传8
				peakPayParams.put("paymethod", payMethod);
				peakPayParams.put("extral_info", extral_info);
				peakPayParams.put("productName", productName);
				peakPayParams.put("productDesc", productDesc);
				// Locale.US keeps the decimal point a dot on any device locale, so 6 becomes
				// "6.00".
				peakPayParams.put("amount", String.format(Locale.US, "%.2f", wapMoney));
				if (payParams != null) {
					peakPayParams.putAll(payParams);
				}
				Logger.info(logTag, "peakParams:" + peakPayParams.toString());
				PaymentManager.getInstance().postRequest(payURL, peakPayParams, new PeakPaymentCallback(this, extral_info, serverId, payMethod, product_desc, wapMoney, productName, product_id, amount, rate, monetaryunit, charge_id, goods_id, activity, callback));
			}
			else
			{
				PaymentManager.getInstance();
				final int payMethod = ChannelManager.getInstance().getPayMethod();
				DirectPaymentCallback directPaymentCallback = new DirectPaymentCallback(this, product_desc, wapMoney, productName, serverId, extral_info, amount, rate, monetaryunit, goods_id, activity, callback);

				HashMap params = new HashMap<>();
				// recharge and price both carry the yuan amount as text, e.g. "6.0", while
				// quantity is the Integer 1.
				params.put("type", "8");
				params.put("recharge", String.valueOf(wapMoney));//充值,以元为单位
				params.put("quantity", 1);//购买数量
				params.put("channel_id", SettingsStore.getInstance().getChannelId());
				params.put("price", String.valueOf(wapMoney));
				params.put("paymethod", String.valueOf(payMethod));
				String url;

				// Open-id login posts the open id to unionUrl + "order/created"; otherwise a
				// relative path is passed with the game type and SDK version settings.
				if (SettingsStore.getInstance().isOpenIdLogin()) {
					params.put("open_id", SettingsStore.getInstance().getValue("idreamsky_openid"));

					url = DomainConfig.unionUrl + "order/created";
				} else {
					params.put("auth_game_type", SettingsStore.getInstance().getValue("game_type"));
					params.put("cli_ver", SettingsStore.getInstance().getValue("sdk_version"));
					url = "payments/create";
				}

				// pay_params is merged last, so its product_id, server_id, notifyUrl and channel
				// params replace any same-named keys set above.
				if (!pay_params.isEmpty()) {
					params.putAll(pay_params);
				}

				// The response is expected as a Payment, which DirectPaymentCallback casts to on
				// success.
				HttpClient.request("POST", url, params, 1048833, Payment.class, directPaymentCallback);
			}
		}
	}

	/**
	 * Reports a paid order to an optional tracking class found by reflection, with the channel id
	 * appended. If the class or its static CreateOrder method is absent, or the call throws, the
	 * Throwable is printed and ignored, so payment results are not affected.
	 * PeakOrderResultCallback calls it after an OK result.
	 */
	final void marsTrack(Context context, int payMethod, float wapMoney, String extral_info) {
		Class<?> clz;
		try {
			clz = Class.forName("com.is.mars.marsInterface");
			Method method = clz.getMethod("CreateOrder", Context.class, int.class, float.class,String.class,String.class);
			method.invoke(null, context, payMethod, wapMoney,extral_info,SettingsStore.getInstance().getChannelId());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

    @Override
    public void showChargeView(Activity aty, String productId,String productName, float price, String extendString,
                               PluginCallback callback) {
    }

    //检测支付通道
	private boolean isGoPay(PluginCallback callback) {
		// Returns true only when pay is open, the user is logged in and at least 2000 ms have
		// passed since the last accepted pay. A second tap 1500 ms after an accepted one returns
		// false with no callback and no message, and only an accepted call updates lastPayTime.
		boolean ret = false;

		// With pay closed, the callback is called directly on the calling thread with ERROR, so a
		// null callback throws here.
		if(!FuncManager.getInstance().isPayOpen()){
			Logger.error(logTag, "showChargeView pay was closed!");
			handler.post(new PayClosedTask(this));

			PluginResult pResult = new PluginResult(ResultCode.ERROR, "pay close");
			callback.onHandlePluginResult(pResult);
			return false;
		}

		// When not logged in, the callback is handed to NotLoggedInTask rather than called here.
		if(!LoginChooser.getInstance().isLoggedIn()){
			Logger.error(logTag, "plugin sdk has not login.");
			handler.post(new NotLoggedInTask(this, callback));

			ret = false;
		}
		else if(System.currentTimeMillis() - lastPayTime >= payIntervalMillis) {
			lastPayTime = System.currentTimeMillis();
			ret = true;
		}

		return ret;

	}

	/**
	 * Wraps the result in CallbackTask and delivers it through the inherited post instead of
	 * calling back directly; a null callback is skipped silently. The payment callbacks report
	 * every outcome through this.
	 */
	final void onCallBack(final PluginCallback callback, final ResultCode result_code, final Object data) {

		if (callback != null) {
			post(new CallbackTask(this, callback, result_code, data));
		}

	}

	@Override
	public void showLoginView(final Activity activity, final String extendString,
							  final PluginCallback callback) {
    	
		try {

			// When login is open, the login UI runs later on the handler; when it is closed, a
			// toast is posted and ERROR is reported synchronously.
			if(FuncManager.getInstance().isLoginOpen()){

				handler.post(new LoginTask(this, activity, extendString, callback));
			}
			else{
				Logger.error(logTag, "showLoginView login was closed!");
				handler.post(new LoginClosedTask(this));
				callback.onHandlePluginResult(new PluginResult(ResultCode.ERROR, 5));
			}

		} catch (Exception e) {
			e.printStackTrace();
			callback.onHandlePluginResult(new PluginResult(ResultCode.ERROR, 5));
		}
	}

	@Override
	public void logout(Context context,  final PluginCallback callback) throws SdkException {
		try {
			// A SdkException from the channel is replaced by one with a fixed message, and the
			// throw skips the logout flag below, leaving the login state as it was.
			ChannelManager.getInstance().logout(context, callback);
		} catch (SdkException e) {
			e.printStackTrace();
			throw new SdkException("logout->该渠道还未实现此方法!");
			
		}
		LoginChooser.getInstance().setLoggedIn(false);
	}

	@Override
	public void changeAccount(final Activity activity,  final PluginCallback callback) {
		handler.post(new ChangeAccountTask(this, activity, callback));

	}

    @Override
    public void exit(Context context, final PluginCallback callback){

    	ChannelManager.getInstance().exit(context, new ExitCallback(this, callback));
    }

	@Override
	public void notifyLogout() {
		LoginChooser.getInstance().setLoggedIn(false);
	}

	@Override
	public void enterPlatform(Context context,  final PluginCallback callback) {

		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("id", UserInfo.get("plugin_user_id"));	//	用户ID
		map.put("name", UserInfo.get("plugin_user_name"));		//	用户名称，昵称
		ChannelManager.getInstance().enterPlatform(context, map, callback);
	}

	public boolean hasFinishInit() {
		return initFinished;
	}

	@Override
	protected void onInitialize(Context context) {
		initCfgConfigFile(context);
		sdkCore = SdkCore.getInstance();
	}

	@Override
	public void setInitListener(PluginCallback callback) {
		// Uses the context held by SettingsStore rather than one passed in by the caller.
		initSdk(SettingsStore.getInstance().getContext(), new InitCallback(this, callback));

	}

	@Override
	public boolean hasMethod(String methodName) {

		// The channel's method list is fetched once and cached; later calls check against that
		// first list.
		if(methodNames == null){
			methodNames = ChannelManager.getInstance().getMethodNames();
		}
		return methodNames.contains(methodName);
	}

	@Override
	public void setCurrentActivity(Activity activity) {

		// The activity is forwarded only while logged in, and a SdkException from the channel is
		// printed and ignored.
		if(LoginChooser.getInstance().isLoggedIn()){
			try {
				ChannelManager.getInstance().setActivity(activity);
			} catch (SdkException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public Object getExtendValue(String field){
		return LoginChooser.getInstance().getSessionValue(field);
	}

	/**
	 * Requires configFile to have been created by initCfgConfigFile.
	 */
	String getConfig(String key) {
		return configFile.getValue(key);
	}

	void requestOauth(String method, String url, HashMap<String, ?> parameters, RequestCallback callback) {

		// The task runs on HttpClient's executor, so the callback fires on that executor's thread,
		// not on the caller's.
		HttpClient.getExecutor().execute(new AuthRequestTask(this, method, url, parameters, callback));
	}

	@Override
	public void setExtraBundle(Bundle bundle) {
		ChannelManager.getInstance().setExtraBundle(bundle);
	}

	@Override
	public void setExtraObject(Object obj) {
		ChannelManager.getInstance().setExtraObject(obj);
	}
	
	@Override
	public Object getExtraObject() {
		return ChannelManager.getInstance().getExtraObject();
	}
	@Override
	public void submitExtendData(Activity activity,String data) {
		ChannelManager.getInstance().submitExtendData(activity,data);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		ChannelManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
