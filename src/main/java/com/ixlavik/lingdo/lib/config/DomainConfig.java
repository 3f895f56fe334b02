/*
 * Holds process-wide static server addresses (feed, secure, pay, union, peak, push) that start at
 * production values and can be switched to sandbox or test sets. loadDebugConfig reads an
 * encrypted file under .lingdo/debug_tools on external storage, decrypts it with StringCipher, and
 * applies the JSON's mode, log switch and channel id only when a given companion package is
 * installed and its signing MD5 matches a fixed value. The chosen mode is kept in currentMode,
 * which isSandboxEnv reads. Code that reads the public URL fields before loadDebugConfig runs sees
 * the production values. getDomainUrl and getDomainFileUrl build addresses of domain data files
 * from fixed base URLs.
 */
package com.ixlavik.lingdo.lib.config;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.lib.utils.PackageUtil;
import com.ixlavik.lingdo.lib.utils.StringCipher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 域名配置
 */
final public class DomainConfig {

	//1. 正式环境
	private static final String ONLINE_FEED_URL = "https://ol.feed.service.example:443/";
	private static final String ONLINE_SECURE_URL = "https://ol.secure.service.example:443/";
	private static final String SDKPAY_URL = "https://sdkpay.service.example/";
	private static final String UNION_FEED_URL = "https://unol.feed.service.example/";
	private static final String PEAK_URL = "https://peak.feed.service.example/";
	private static final String PUSH_URL = "wss://push-server.example:2018";

	//2. 沙箱环境
	private static final String SANDBOX_FEED_URL = "https://tol.feed.service.example/";
	private static final String SANDBOX_SECURE_URL = "https://tol.secure.service.example/";
	private static final String TPAY_URL = "http://tpay.service.example/";

	//3. 测试服务器
	private static final String TEST_FEED_URL = "http://test.feed.online.testhost.example/";
	private static final String TEST_SECURE_URL = "http://test.secure.online.testhost.example:81/";
	private static final String PAYV2_TEST_URL = "http://payv2.dev.testhost.example/";
    private static final String TEST_UNION_URL = "http://test.union.feed.testhost.example:900/";
	private static final String TEST_PUSH_URL = "ws://192.168.141.222:2017";

    private static final String TEST_PEAK_URL = "http://test.union.feed.testhost.example:900/";

    public static final String VERSION = "v2.1.0.1";

	/**
	 * Only ever set to true, by loadDebugConfig when logSwitch is 1; nothing in this class clears
	 * it.
	 */
	public static boolean debugLogEnabled = false;

	public static String configDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ File.separator
			+ ".lingdo";

	public static String feedUrl = ONLINE_FEED_URL;
	public static String secureUrl = ONLINE_SECURE_URL;
	public static String payUrl = SDKPAY_URL;
    public static String unionUrl = UNION_FEED_URL;
	public static String peakUrl = "https://peak.feed.service.example/";
	public static String pushUrl = PUSH_URL;

	private static final String TAG = "LingdoConfig";

	private static final int SANDBOX_LEVEL = 1;
	private static final int DEBUG_LEVEL = 2;

	/**
	 * Not read: isSandboxEnv asks currentMode, which applyMode and the debug config set.
	 */
	private static int envMode = DEBUG_LEVEL;

	public static final int ONLINE_MODE = 0;
	public static final int SANDBOX_MODE = SANDBOX_LEVEL;
	public static final int DEBUG_MODE = DEBUG_LEVEL;

	/**
	 * Starts at ONLINE_MODE (0) and is changed only by applyMode or loadDebugConfig, which store
	 * whatever mode they were given, even a value outside 0 to 2.
	 */
	public static int currentMode = ONLINE_MODE;

	/**
	 * 各业务分离的域名后台服务器文件(正式)
	 */
	public static String onlineDomainUrl = "http://dl.service.example/sdk/sdk-online-domain.dat";

	/**
	 * 各业务分离的域名后台服务器文件
	 */
	public static String leisureDomainUrl = "http://dl.service.example/sdk/sdk-leisure-domain.dat";

	/**
	 * 域名文件基础地址
	 */
	public static String baseUrl = "http://dl.service.example/sdk/";

	public static String channel;

	/**
	 * True only for mode 1; DEBUG_MODE (2) returns false even though it also uses the test push
	 * address.
	 */
	public static boolean isSandboxEnv() {
		return currentMode == SANDBOX_LEVEL;
	}

	public static String getDomainFileUrl(Context context) {
		// For a package named com.example.app this gives baseUrl +
		// "sdk-com.example.app-domain.dat".
		return baseUrl + "sdk-" + context.getPackageName() + "-domain.dat";
	}

	/**
	 * Maps 1 to the online file and 2 to the leisure file; any other value returns null, so
	 * callers must handle null.
	 */
	public static String getDomainUrl(int appType) {
		String domainUrl = null;
		switch (appType) {
		case 1:
			domainUrl = onlineDomainUrl;
			break;
		case 2:
			domainUrl = leisureDomainUrl;
			break;
		}
		return domainUrl;
	}

	/**
	 * Sandbox mode changes only feed, secure, pay and push, leaving unionUrl and peakUrl at
	 * whatever they held before. An unknown mode changes no URL but is still stored in
	 * currentMode. The Toast needs a Context usable for UI on a thread with a Looper.
	 */
	private static void applyMode(Context ctx, int mode) {
		switch(mode) {
		case ONLINE_MODE:
			feedUrl = ONLINE_FEED_URL;
			secureUrl = ONLINE_SECURE_URL;
			payUrl = SDKPAY_URL;
			unionUrl = UNION_FEED_URL;
			peakUrl = PEAK_URL;
			pushUrl = PUSH_URL;
			break;
		case SANDBOX_MODE:
			feedUrl = SANDBOX_FEED_URL;
			secureUrl = SANDBOX_SECURE_URL;
			payUrl = TPAY_URL;
			pushUrl = TEST_PUSH_URL;
			break;
		case DEBUG_MODE:
			feedUrl = TEST_FEED_URL;
			secureUrl = TEST_SECURE_URL;
			payUrl = PAYV2_TEST_URL;
			unionUrl = TEST_UNION_URL;
			peakUrl = TEST_PEAK_URL;
			pushUrl = TEST_PUSH_URL;
			break;
		}

		currentMode = mode;

		if (DEBUG_MODE == currentMode) {
			Toast.makeText(ctx, "进入调试模式", Toast.LENGTH_SHORT).show();
		} else if (SANDBOX_MODE == currentMode) {
			Toast.makeText(ctx, "进入沙箱模式", Toast.LENGTH_SHORT).show();
		}
	}

	public static void loadDebugConfig(Context ctx) {
		// Does nothing when external storage is not mounted or the config file is absent.
		if(isSdCardMounted()) {
			String config = null;
			String channelId = null;
			int mode = 0;
			int logSwitch = 0;

			String dataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".lingdo" + File.separator + "debug_tools" + File.separator + "config.data";
			File configFile = new File(dataPath);
			if(configFile.exists()) {
				BufferedReader br = null;
				try {
					StringBuilder builder = new StringBuilder();
					br = new BufferedReader(new FileReader(configFile));
					
					String lineText = null;
					// Lines are joined without separators, so cipher text wrapped across several
					// lines is decrypted as one string.
					while((lineText = br.readLine()) != null) {
						builder.append(lineText);
					}
					
					String text = builder.toString();
					if(!TextUtils.isEmpty(text)) {
						StringBuilder passwordBuilder = new StringBuilder();
						passwordBuilder.append("DEBUG_CONFIG_KEY");
						
						// The key is the fixed string built above. Any exception while reading or
						// decrypting is swallowed and leaves config null, which later blocks every
						// change.
						StringCipher cipher = new StringCipher(passwordBuilder.toString());
						config = cipher.decrypt(text);
					}
				} catch (Exception e) {
				} finally {
					if(br != null) {
						try {
							br.close();
						} catch (IOException e) {
						}
					}
				}
			
				String pkgName = "co" + "m.id" + "sky" + ".lingdo" + ".debug" + "tool";
				boolean debugToolInstalled = PackageUtil.isAppInstalled(ctx, pkgName);
				// Three conditions must all hold before anything is applied: the package is
				// installed, config is non-empty, and its signing MD5, lower-cased, equals the hex
				// string assembled below.
				String md5 = PackageUtil.getSignatureMd5(ctx, pkgName);

				// 签名检测
				StringBuilder builder = new StringBuilder();
				builder.append("952f6e9586887");
				builder.append("fcd3cb1ed7f2");
				builder.append("4eb919e");
				
				if(debugToolInstalled && 
						!TextUtils.isEmpty(config) && !TextUtils.isEmpty(md5) && md5.toLowerCase().equals(builder.toString())){
					// Keys are read in order and failures are swallowed: if "mode" is missing,
					// mode stays 0 and the production URLs are applied; if only "logSwitch" is
					// missing, the mode is applied, logging stays off and channelId stays null.
					try {
						JSONObject json = new JSONObject(config);
						mode = json.getInt("mode");
						logSwitch = json.getInt("logSwitch");	
						channelId = json.getString("channel_id");
					} catch (Exception e) {
					}
					
					// Same URL sets as applyMode, so sandbox here also leaves unionUrl and peakUrl
					// untouched.
					switch(mode) {
					case ONLINE_MODE:
						feedUrl = ONLINE_FEED_URL;
						secureUrl = ONLINE_SECURE_URL;
						payUrl = SDKPAY_URL;
						unionUrl = UNION_FEED_URL;
						peakUrl = PEAK_URL;
						pushUrl = PUSH_URL;
						break;
					case SANDBOX_MODE:
						feedUrl = SANDBOX_FEED_URL;
						secureUrl = SANDBOX_SECURE_URL;
						payUrl = TPAY_URL;
						pushUrl = TEST_PUSH_URL;
						break;
					case DEBUG_MODE:
						feedUrl = TEST_FEED_URL;
						secureUrl = TEST_SECURE_URL;
						payUrl = PAYV2_TEST_URL;
						unionUrl = TEST_UNION_URL;
						peakUrl = TEST_PEAK_URL;
						pushUrl = TEST_PUSH_URL;
						break;
					}

					currentMode = mode;
					
					if (DEBUG_MODE == currentMode) {
						Toast.makeText(ctx, "进入调试模式", Toast.LENGTH_SHORT).show();
					} else if (SANDBOX_MODE == currentMode) {
						Toast.makeText(ctx, "进入沙箱模式", Toast.LENGTH_SHORT).show();
					}
					
					if(1 == logSwitch) {
						debugLogEnabled = true;
					}
					
					// An empty or missing channel id is skipped rather than written, so a
					// previously stored debug_channel_id stays in place.
					if(!TextUtils.isEmpty(channelId)) {
						SettingsStore store = SettingsStore.getInstance(ctx);
						store.put("debug_channel_id", channelId);
					}
				}
			}
		}
	}

	/**
	 * Writes a non-empty channelId under debug_channel_id; null or empty values are dropped.
	 */
	private static void saveChannelId(Context ctx, String channelId) {
		if(!TextUtils.isEmpty(channelId)) {
			SettingsStore store = SettingsStore.getInstance(ctx);
			store.put("debug_channel_id", channelId);
		}
	}

	private static void enableLogIfSwitch(int logSwitch) {
		if(1 == logSwitch) {
			debugLogEnabled = true;
		}
	}

	/**
	 * True only when the state is exactly MEDIA_MOUNTED; a read-only mount counts as not mounted.
	 */
	private static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
