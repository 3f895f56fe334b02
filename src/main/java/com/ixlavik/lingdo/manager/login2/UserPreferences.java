/*
 * Persists login data in a private "user" SharedPreferences file. The access token, session token
 * and quick-login password are encrypted with StringCipher before writing and decrypted on
 * reading; usernames, uid and login type are stored as plain values. Each write opens an editor
 * and finishes with commit, which writes synchronously. The quick-login name and password are
 * readable only while the is_quick flag is set.
 */
package com.ixlavik.lingdo.manager.login2;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlavik.lingdo.lib.utils.StringCipher;

public final class UserPreferences {
    /**
     * Package-visible preference keys, shared with other classes in this package.
     */
    static final String TOKEN_KEY = "tk";
    static final String SESSION_KEY = "se";
    static final String LAST_USERNAME_KEY = "last_uname";
    static final String LAST_UID_KEY = "last_uid";
    static final String LAST_LOGIN_TYPE_KEY = "last_login_type";
    static final String IS_QUICK_KEY = "is_quick";
    static final String QUICK_PASSWORD_KEY = "quick_p";
    static final String QUICKLY_LOGIN_NAME_KEY = "quickly_login_name";
    private static final String DEFAULT_USER_ID = "DefaultUserId";
    private static final String DEFAULT_USERNAME = "DefaultUsername";
    /**
     * tokenCipherKey encrypts only the access token; sessionCipherKey encrypts both the session
     * token and the quick-login password.
     */
    private static final String tokenCipherKey;
    private static final String sessionCipherKey;
    private SharedPreferences prefs;

    // 本地存储加密用的密钥
    static {
        // Builds both keys once, when the class loads.
        StringBuilder sb = new StringBuilder();
        tokenCipherKey = sb.append("TOKEN_CIPHER_KEY").toString();
        // Clearing the builder keeps the second key from starting with the first key's text.
        sb.setLength(0);
        sessionCipherKey = sb.append("SESSION_CIPHER_KEY").toString();
    }

    public UserPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * A stored token that fails to decrypt yields null instead of an exception.
     */
    private String readToken() {
        String token = prefs.getString(TOKEN_KEY, null);
        if (token != null) {
            try {
                return new StringCipher(tokenCipherKey).decrypt(token);
            } catch (Exception ex) {
                token = null;
            }
        }
        return token;
    }

    /**
     * Unlike readToken, a decrypt exception here is not caught and reaches the caller.
     */
    private String readSession() {
        String session = prefs.getString(SESSION_KEY, null);
        if (session != null) {
            session = new StringCipher(sessionCipherKey).decrypt(session);
        }
        return session;
    }

    private String readLastUsername() {
        return prefs.getString(LAST_USERNAME_KEY, null);
    }

    private String readLastUid() {
        return prefs.getString(LAST_UID_KEY, null);
    }

    /**
     * Both values are encrypted first and written in one commit, so the token and session are
     * updated together.
     */
    public final void saveCredentials(String accessToken, String sessionToken) {
        StringCipher tokenCipher = new StringCipher(tokenCipherKey);
        StringCipher sessionCipher = new StringCipher(sessionCipherKey);
        accessToken = tokenCipher.encrypt(accessToken);
        sessionToken = sessionCipher.encrypt(sessionToken);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(TOKEN_KEY, accessToken);
        editor.putString(SESSION_KEY, sessionToken);
        editor.commit();
    }

    /**
     * Written without encryption; LoginRunnable calls this after a successful login with the
     * player's nickname and id.
     */
    public final void saveLastUser(String username, String uid) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LAST_USERNAME_KEY, username);
        editor.putString(LAST_UID_KEY, uid);
        editor.commit();
    }

    private void saveLoginType(int loginType) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(LAST_LOGIN_TYPE_KEY, loginType);
        editor.commit();
    }

    private int readLoginType() {
        // Returns 1 when no login type has been saved.
        return prefs.getInt(LAST_LOGIN_TYPE_KEY, 1);
    }

    private String readQuickPassword() {
        String password = null;
        // The password is read only while the quick-login flag is true; otherwise null is returned
        // without touching the stored value.
        if (prefs.getBoolean(IS_QUICK_KEY, false)) {
            password = prefs.getString(QUICK_PASSWORD_KEY, null);
            password = new StringCipher(sessionCipherKey).decrypt(password);
        }
        return password;
    }

    private String readQuickLoginName() {
        String loginName = null;
        if (prefs.getBoolean(IS_QUICK_KEY, false)) {
            loginName = prefs.getString(QUICKLY_LOGIN_NAME_KEY, null);
        }
        return loginName;
    }

    /**
     * When isQuick is false all three quick-login keys are removed, so readQuickLoginName and
     * readQuickPassword return null until the next save with true.
     */
    private void saveQuickLogin(String username, boolean isQuick, String password) {
        SharedPreferences.Editor editor = prefs.edit();
        if (isQuick) {
            editor.putString(QUICKLY_LOGIN_NAME_KEY, username);
            editor.putBoolean(IS_QUICK_KEY, isQuick);
            editor.putString(QUICK_PASSWORD_KEY, new StringCipher(sessionCipherKey).encrypt(password));
        } else {
            editor.remove(QUICKLY_LOGIN_NAME_KEY);
            editor.remove(IS_QUICK_KEY);
            editor.remove(QUICK_PASSWORD_KEY);
        }
        editor.commit();
    }

    /**
     * Writes only the name and leaves the flag unchanged, so readQuickLoginName returns it only if
     * the flag was already set.
     */
    private void saveQuickLoginName(String username) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(QUICKLY_LOGIN_NAME_KEY, username);
        editor.commit();
    }
}
