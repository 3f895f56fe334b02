/*
 * Keeps one token and secret pair per account id in a private SharedPreferences file, encrypted as
 * one string by a cipher built from SettingsStore's udid. The single instance and the cipher are
 * both created by the first getInstance, so saveAccount and loadAccount rely on that call having
 * run.
 */
package com.ixlavik.lingdo.manager.login2;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.lib.utils.StringCipher;

import java.util.HashMap;
import java.util.Map;

public final class AccountStore {
    private static String TAG = "AccountUtil";
    public static final String PREFS_NAME = "sns_account_info";

    private static AccountStore instance = null;
    private static StringCipher cipher = null;
    private static byte[] LOCK = new byte[0];
    private SharedPreferences prefs;

    public static AccountStore getInstance(Context context) {
        // Double-checked creation; the Context passed on any later call is ignored once the
        // instance exists.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new AccountStore(context);
                }
            }
        }

        return instance;
    }

    private AccountStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        cipher = new StringCipher(SettingsStore.getInstance().getUdid());
    }

    public final void saveAccount(String accountUid, String token, String secret) {
        // Stored as "token-secret". For example, "abc" and "xyz" become "abc-xyz", and loadAccount
        // splits at the last "-", so the token may hold "-" and the secret may be empty.
        String value = token + "-" + secret;
        String encryptValue = cipher.encrypt(value);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(accountUid, encryptValue);
        // commit writes synchronously; saving again under the same id replaces the earlier value.
        editor.commit();
    }

    public final Map<String, String> loadAccount(String chanelUid) {
        Map<String, String> map = null;

        // Returns null, not an empty map, when the id has no entry or decrypt returns null.
        String encrypt = prefs.getString(chanelUid, null);
        if (encrypt != null) {
            String value = cipher.decrypt(encrypt);
            if (value != null) {
                // Values written by saveAccount always contain "-"; a stored string without one
                // would give cut = -1 and substring would throw.
                int cut = value.lastIndexOf("-");
                map = new HashMap<String, String>();
                map.put("token", value.substring(0, cut));
                map.put("secret", value.substring(cut + 1));
            }
        }

        return map;
    }

}
