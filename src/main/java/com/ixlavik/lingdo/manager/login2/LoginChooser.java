/*
 * Drives player login as a process-wide singleton: it opens login or the login view through
 * ChannelManager with its own result handlers, keeps the caller's callback, activity and channel
 * for them, and completes sessions through LoginAccountController on the HttpClient executor. It
 * also reports player login and logout to the dlog plugin, notifies OnLoginListener plugins on the
 * main thread, and requests player ids, with PlayerIdTask retrying. The unol flag in SettingsStore
 * picks which logged-in state counts.
 */
package com.ixlavik.lingdo.manager.login2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ixlavik.lingdo.lib.config.DomainConfig;
import com.ixlavik.lingdo.lib.core.HttpClient;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.lib.okhttp.HttpExecutor;
import com.ixlavik.lingdo.lib.okhttp.HttpRequestBuilder;
import com.ixlavik.lingdo.lib.utils.Logger;
import com.ixlavik.lingdo.lib.utils.PackageUtil;
import com.ixlavik.lingdo.lib.utils.StorageUtil;
import com.ixlavik.lingdo.manager.JointManager;
import com.ixlavik.lingdo.manager.bean.Account;
import com.ixlavik.lingdo.manager.bean.SocialLoginId;
import com.ixlavik.lingdo.manager.login.ChannelManager;
import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.PluginManager;
import com.ixlavik.lingdo.plugin.interfaces.OnLoginListener;
import com.ixlavik.lingdo.plugin.interfaces.PluginInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class LoginChooser {

    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FIVE = 5;


    private final String tag = "LoginChoose";

    private static byte[] LOCK = new byte[0];
    private static final String PLAYER_ID_KEY = "player_id";
    private static final String GAME_ID_KEY = "game_id";
    private static final String OPEN_ID_KEY = "open_id";
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance.
     */
    private static volatile LoginChooser instance = null;

    private PluginCallback chooserCallback;
    private PluginCallback unolCallback;
    int state;
    /**
     * Set by showLogin, reset to an empty string by login, and passed to LoginRunnable by
     * loginWithSession.
     */
    String channel;

    protected HashMap<String, String> extraInfo = new HashMap(0);
    Activity activity;
    /**
     * Read from SettingsStore when the chooser is built, so SettingsStore must hold a context
     * before the first getInstance.
     */
    Context context = SettingsStore.getInstance().getContext();
    /**
     * Main-thread handler; PlayerIdTask retries are posted on it, so retried run calls happen on
     * the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    LoginAccountController session;
    /**
     * Caller's callback from the latest showLogin or login; each new call replaces it.
     */
    PluginCallback loginCallback;
    Map<String, Object> playerInfo;
    /**
     * isLoggedIn reads this only in unol mode; setLoggedIn writes it together with the session.
     */
    Boolean loggedIn = false;

    public LoginChooser() {
        this.chooserCallback = new LoginResultHandler(this);
        this.playerInfo = new HashMap<>();
        this.unolCallback = new UnolLoginResultHandler(this);
        this.session = new LoginAccountController(SettingsStore.getInstance().getContext());
    }

    public static LoginChooser getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new LoginChooser();
                }
            }
        }
        return instance;
    }

    public final void showLogin(Activity activity,String channel, PluginCallback callback) {
        // The fields are assigned before ChannelManager is called, so they already describe this
        // request when a handler, which holds this chooser, receives a result.
        this.channel = channel;
        this.loginCallback = callback;
        this.activity = activity;
        Logger.debug(this.tag,"showLoginView");
        // The unol flag picks both the view and the handler: unolCallback for unol,
        // chooserCallback otherwise.
        if (SettingsStore.getInstance().isUnolLogin()) {
            ChannelManager.getInstance().showUnolLoginView(activity, null, this.unolCallback);
        } else {
            ChannelManager.getInstance().showLoginView(activity, null, this.chooserCallback);
        }
    }

    public final void cancelLogin() {
        // Uses the activity from the latest showLogin or login and passes chooserCallback
        // whichever view was opened.
        ChannelManager.getInstance().cancelLogin(this.activity, null, this.chooserCallback);
    }
    public final void login(Activity activity, PluginCallback callback) {
        // Direct login has no channel, so one left by an earlier showLogin is cleared.
        this.channel = "";
        this.loginCallback = callback;
        this.activity = activity;
        ChannelManager.getInstance().login(activity, this.chooserCallback);
    }

    private void fetchPlayerId(String info) {
        ChannelManager.getInstance().getUserInfo(new FetchPlayerIdCallback(this));
    }

    // the ids oauth request for the login url the channel answered; OauthCallback reads its answer
    void requestIdsOauth(String message) {
        Logger.debug(this.tag, "requestIdsOauth msg:" + message);
        // The user info map must be non-null here or get throws, and login_oauth_url must be a
        // String; no parameters are sent.
        Map info = ChannelManager.getInstance().getUserInfo();
        ChannelManager.getInstance().requestOauth("GET", (String) info.get("login_oauth_url"),
                new HashMap<String, String>(), new OauthCallback(this));
    }

    void loginWithSession(String token,String secret, PluginCallback callback) {
        // Token and logged-in state are set before the request runs, so outside unol mode
        // isLoggedIn already reports true while LoginRunnable is still in flight.
        this.session.saveToken(token,secret);
        this.session.setLoggedIn(true);
        HttpClient.getExecutor().execute(new LoginRunnable(this.session, true, false, new LoginCallback(this, callback), this.channel));

    }
    public final Account getAccount() {
        // Returns the session's own Account object, not a copy.
        return this.session.account;
    }

    public final boolean isLoggedIn() {
        Boolean flag = false;
        if (SettingsStore.getInstance().isUnolLogin()) {
            flag = loggedIn;
        } else {
            flag = session.isLoggedIn();
        }
        return flag;
    }

    public final void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        session.setLoggedIn(loggedIn);
    }

    void notifyLoginState(int what) {
        JointManager.getInstance().post(new LoginErrorNotifier(this, what));
    }
    // logs the previous player out of dlog when the player changes, then reports the new login
    void reportPlayerSwitch(String playerId, String openId, String gameId) {
        Logger.debug(this.tag, "dlogTrack" );
        String curPlayerId = (String) this.playerInfo.get(PLAYER_ID_KEY);
        // Logout is reported only when a previous player id exists and differs; for example stored
        // p1 and new p2 sends PlayerLogout for p1, then PlayerLogin for p2, while a first or
        // repeated login sends PlayerLogin alone.
        if (!TextUtils.isEmpty(curPlayerId) && !curPlayerId.equals(playerId)) {
            String curOpenId = (String) this.playerInfo.get(OPEN_ID_KEY);
            String curGameId = (String) this.playerInfo.get(GAME_ID_KEY);
            PluginManager.getInstance(null).getPlugin("dlog").invoke("PlayerLogout", new Class[]{String.class, String.class, String.class}, new Object[]{curPlayerId, curOpenId, curGameId});
        }
        // The stored identity is replaced only after the logout report, which needs the old open
        // id and game id.
        this.playerInfo.clear();
        this.playerInfo.put(PLAYER_ID_KEY, playerId);
        this.playerInfo.put(OPEN_ID_KEY, openId);
        this.playerInfo.put(GAME_ID_KEY, gameId);
        StorageUtil.remove("sdk_manager_idreamsky_joint_game_id");
        StorageUtil.put("sdk_manager_idreamsky_joint_game_id", gameId);

        String userProperty =  (String) SettingsStore.getInstance().get("userProperty");
        String loginDate =  (String) SettingsStore.getInstance().get("loginDate");
        HashMap<String, String> mDlogMap = new HashMap<String, String>(0);
        mDlogMap.put(PLAYER_ID_KEY, playerId);
        mDlogMap.put(OPEN_ID_KEY, openId);
        mDlogMap.put(GAME_ID_KEY, gameId);
        mDlogMap.put("userProperty", userProperty);
        // Concatenating with "" turns a missing loginDate into the text "null", while a missing
        // userProperty stays a null entry.
        mDlogMap.put("loginDate", ""+loginDate);
        Logger.debug(this.tag, "dlogTrack  loginDate:" +loginDate+"---userProperty:" +userProperty );
        Logger.debug(this.tag,"dlogTrack" + mDlogMap.toString());
        PluginManager.getInstance(null).getPlugin("dlog").invoke("PlayerLogin", new Class[]{Map.class}, new Object[]{mDlogMap});
    }

    private static void reportPlayerLogout(String playerId, String openId, String gameId) {
        PluginManager.getInstance(null).getPlugin("dlog").invoke("PlayerLogout", new Class[]{String.class, String.class, String.class}, new Object[]{playerId, openId, gameId});
    }

    private static void reportLoginEvent(Map<String, String> map) {
        Logger.debug("LoginChoose", "dlogTrack"+map.toString());
        PluginManager.getInstance(null).getPlugin("dlog").invoke("PlayerLogin", new Class[]{Map.class}, new Object[]{map});
    }

    /**
     * player_id and game_id come from the session's account, open_id from the identity kept by
     * reportPlayerSwitch; any other key, or a missing account, player or game, gives null, and k
     * must be non-null.
     */
    public final Object getSessionValue(String k) {

        if (k.equals(PLAYER_ID_KEY)) {
            if (this.session != null && this.session.account != null && this.session.account.player != null) {
                return this.session.account.player.id;
            }
        } else if (k.equals(GAME_ID_KEY)) {
            if (this.session != null && session.account != null && session.account.game != null) {
                return this.session.account.game.id;
            }
        } else if (k.equals(OPEN_ID_KEY) && this.playerInfo != null) {
            return this.playerInfo.get(OPEN_ID_KEY);
        }

        return null;
    }

    /**
     * Each listener gets its own main-thread post, so listeners run after this method returns, in
     * iteration order; entries not implementing OnLoginListener are skipped.
     */
    void notifyLoginListeners() {
        Iterator its = PluginManager.getInstance(null)
                .getPlugins(OnLoginListener.class).iterator();
        while (its.hasNext()) {
            PluginInterface pif = (PluginInterface) its.next();
            if (pif instanceof OnLoginListener) {
                new Handler(Looper.getMainLooper()).post(
                        new LoginNotifier(this, pif));
            }
        }
    }
    void postLoginRequest(String path, HashMap<String, String> map) {
        Logger.debug(this.tag, "requestUnolLogin: path " + path + "--map"
                + map.toString());
        HttpExecutor.execute(HttpRequestBuilder.create(path, map, 1)
                .setMethod(HttpRequestBuilder.HttpMethod.POST), new UnolLoginResponseCallback(this));
    }

    void fetchPeakPlayId(String openId, int gameId) {
        Logger.debug(this.tag, "getPeakPlayId  openId:" + openId
                + "  --  gameId:" + gameId );
        // The path ends with the ChannelUniqueId config value; the gameId argument is only logged
        // and passed on to UserInfoCallback.
        String url = DomainConfig.peakUrl + "users/playerid/" + SettingsStore.getInstance().getValue("ChannelUniqueId");

        HashMap<String,String> params = new HashMap<String,String>();
        // The IMEI is read through the activity stored by the latest showLogin or login.
        params.put("imei", PackageUtil.getImei(activity));
        params.put("udid", SettingsStore.getInstance().getUdid());

        HttpRequestBuilder builder = HttpRequestBuilder.create(url, params, 1)
                .setMethod(HttpRequestBuilder.HttpMethod.GET);

        HttpExecutor.execute(builder.addHeaders(SettingsStore.getInstance().getHeaders()),
                new UserInfoCallback(this, openId, gameId));
    }

    // requests the player id and retries with growing delays, at most three attempts
    final class PlayerIdTask implements Runnable {
        AtomicInteger attemptCounter = new AtomicInteger(1);
        final LoginChooser chooser = LoginChooser.this;
        String playerId;
        volatile boolean succeeded = false;
        /**
         * Request body; it holds extraInfo only when the constructor got a non-empty one, and
         * every retry resends it unchanged.
         */
        final HashMap<String, String> params = new HashMap<String, String>();
        private volatile int attempt;

        public PlayerIdTask(String extraInfo) {
            Log.d(tag, "PlayerIDRunnable()");
            if (!TextUtils.isEmpty(extraInfo)) {
                this.params.put("extraInfo", extraInfo);
            }
            // getAndSet(1) returns the counter's initial 1 and keeps it there, so attempt is 1
            // before the first run.
            attempt = attemptCounter.getAndSet(1);
        }

        @Override
        public final void run() {
            this.attempt = attemptCounter.getAndIncrement();
            Log.d(tag, "count:" + attempt);
            // Trace: run 1 sends, a retry after 1 s gives run 2, after 2 s run 3, and after 3 s
            // run 4 sees attempt 4 and stops without sending.
            if (attempt > 3) {
                Log.e(tag, "已经满五次啦！");
            } else {
                HttpClient.request("POST", DomainConfig.unionUrl + "user/player_id",
                        params, 4353, SocialLoginId.class, new PlayerIdCallback(PlayerIdTask.this));
            }
        }

        /**
         * Reads the attempt set by the latest run; calling it twice before the posted run fires
         * posts this task twice.
         */
        public final void scheduleRetry() {
            Log.e(tag, "获取playerID失败，开始补单");
            // succeeded is checked only here, not in run(), so a retry that was already posted
            // still sends its request.
            if (succeeded|| attempt > 3) {
            } else {
                // The delay in seconds equals the attempt just made, 1, 2 or 3; attempt never
                // drops below 1 and the check above leaves nothing past 3.
                switch (this.attempt) {
                case 1:
                    Log.d(tag, "补单->1s");
                    handler.postDelayed(this, 1000L);
                    break;
                case 2:
                    Log.d(tag, "补单->2s");
                    handler.postDelayed(this, 2000L);
                    break;
                case 3:
                    Log.d(tag, "补单->3s");
                    handler.postDelayed(this, 3000L);
                }
            }
        }
    }
}
