package com.ixlavik.lingdo.lib.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ixlavik.lingdo.lib.config.DomainConfig;
import com.ixlavik.lingdo.lib.utils.DeviceIdUtil;
import com.ixlavik.lingdo.lib.utils.Logger;
import com.ixlavik.lingdo.lib.utils.PackageUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The SDK's one settings store: the settings file shipped in assets (CONFIG_FILE), overlaid by
 * the values the SDK puts at run time; save keeps those across starts.
 */
public final class SettingsStore {

    public static final String CONFIG_FILE = "ids_lingdo/config.properties";
    private static final String PREFS = "ids_lingdo_settings";
    private static SettingsStore instance;

    private final Properties config = new Properties();
    private final Map<String, Object> values = new HashMap<String, Object>();
    private Context context;
    private Activity currentActivity;

    private SettingsStore() {
    }

    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    /**
     * The first call with a context loads the settings file and the saved values.
     */
    public static synchronized SettingsStore getInstance(Context context) {
        SettingsStore store = getInstance();
        if (store.context == null && context != null) {
            store.load(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return store;
    }

    private void load(Context ctx) {
        context = ctx;
        try {
            InputStream in = ctx.getAssets().open(CONFIG_FILE);
            config.load(new InputStreamReader(in, "UTF-8"));
            in.close();
        } catch (Exception e) {
            Logger.error("SettingsStore", "settings file not read: " + e);
        }
        values.putAll(ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getAll());
    }

    /**
     * The current Activity once the SDK has one (channels show their UI on it), else the app.
     */
    public Context getContext() {
        return currentActivity != null ? currentActivity : context;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
        if (context == null && activity != null) {
            getInstance(activity);
        }
    }

    /**
     * A value put at run time, else the settings file's, else null.
     */
    public Object get(String key) {
        Object value = values.get(key);
        return value != null ? value : config.getProperty(key);
    }

    /**
     * As get, as text; "" when the key is absent.
     */
    public String getValue(String key) {
        Object value = get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public void putAll(Map<String, String> pairs) {
        values.putAll(pairs);
    }

    /**
     * Writes the run-time values to the app's preferences.
     */
    public void save() {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (entry.getValue() != null) {
                editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        editor.apply();
    }

    private boolean isOn(String key) {
        String value = getValue(key).trim();
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * The debug tool's channel id, when one was stored, stands in for the configured one.
     */
    public String getChannelId() {
        Object debugId = get("debug_channel_id");
        return (String) (debugId != null ? debugId : get("channel_id"));
    }

    public String getAppId() {
        return getValue("app_id");
    }

    public String getAppKey() {
        return getValue("app_key");
    }

    public String getConsumerKey() {
        return getValue("app_key");
    }

    public String getConsumerSecret() {
        return getValue("app_secret");
    }

    public String getToken() {
        return getValue("access_token");
    }

    public String getTokenSecret() {
        return getValue("token_secret");
    }

    public String getUserId() {
        return getValue("userid");
    }

    public String getGameId() {
        return getValue("gameid");
    }

    public String getUdid() {
        return PackageUtil.getUdid(context);
    }

    public String getNudid() {
        return DeviceIdUtil.getNudid(context);
    }

    public String getUserAgent() {
        return "IdsLingdo/" + DomainConfig.VERSION + " (Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + ")";
    }

    /**
     * The headers every SDK request carries.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", getUserAgent());
        headers.put("app_id", getAppId());
        headers.put("channel_id", getValue("channel_id"));
        headers.put("udid", getUdid());
        return headers;
    }

    public boolean isOpenIdLogin() {
        return isOn("open_id_login");
    }

    public boolean isUnolLogin() {
        return isOn("unol_login");
    }

    public boolean isPeakEnabled() {
        return isOn("peak_enabled");
    }

    public boolean isLocalMode() {
        return isOn("local_mode");
    }

    public boolean isExternalChannel() {
        return isOn("external_channel");
    }

    /**
     * Closes the current Activity and ends the process, after delayMillis when that is positive.
     */
    public void exit(long delayMillis) {
        Runnable exit = new Runnable() {
            public void run() {
                if (currentActivity != null) {
                    currentActivity.finish();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        };
        if (delayMillis > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(exit, delayMillis);
        } else {
            exit.run();
        }
    }
}
