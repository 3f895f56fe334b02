/*
 * Checks the rules LoginChooser keeps, against a BackendServer with LoginRoutes registered for
 * "baidu". setUp registers Dlog as the only plugin, clears the PluginManager and ChannelManager
 * singletons, loads the config through JointManager, selects Channel through plugin_sdk_class_name
 * and makes the chooser add each login result to results. await idles the main looper in 100 ms
 * steps, so callbacks posted there can run. The tests cover the per-uid token cache and Dlog
 * reports, the mapping of channel codes to error numbers, oauth rejection with and without a
 * fallback channel, and the player id retries.
 */
package com.ixlavik.lingdo.manager.login2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ixlavik.lingdo.common.data.DataBundle;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.manager.JointManager;
import com.ixlavik.lingdo.manager.login.ChannelManager;
import com.ixlavik.lingdo.plugin.Plugin;
import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.PluginManager;
import com.ixlavik.lingdo.plugin.PluginResult;
import com.ixlavik.lingdo.plugin.PluginResult.ResultCode;
import com.ralbelia.stubs.BackendServer;
import com.ralbelia.stubs.LoginRoutes;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the login flow rests on, at the LoginChooser level against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    /** The "dlog" plugin: records the player logins and logouts LoginChooser reports. */
    public static class Dlog extends Plugin {
        /**
         * Static, so the instance PluginManager creates and the test share it; setUp clears it.
         */
        static final List<String> calls = new ArrayList<String>();

        /**
         * Only player_id is kept from the login map, as "in <id>".
         */
        public void PlayerLogin(Map<String, String> map) {
            calls.add("in " + map.get("player_id"));
        }

        public void PlayerLogout(String playerId, String openId, String gameId) {
            calls.add("out " + playerId);
        }
    }

    /** A channel whose login data carries the channel uid ("id"), so tokens are cached per uid. */
    public static class Channel {
        /**
         * Set by channelLogin before each showLogin.
         */
        static String uid;

        public void showLoginView(Context context, Map<String, Object> params, PluginCallback callback) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("id", uid);
            // The oauth URL carries this uid and channel 1001; the backend's answer for it is what
            // gets cached.
            data.put("login_oauth_url", "sns/ChannelLogin?uid=" + uid + "&channel_id=1001");
            callback.onHandlePluginResult(new PluginResult(ResultCode.OK, data));
        }
    }

    /** A channel that can take a refused login back (cancelLogin), which enables the fallback. */
    public static class FallbackChannel {
        /**
         * Always answers CANCEL.
         */
        public void cancelLogin(Context context, Map<String, Object> params, PluginCallback callback) {
            callback.onHandlePluginResult(new PluginResult(ResultCode.CANCEL));
        }
    }

    private final BackendServer backend = new BackendServer();
    private final List<PluginResult> results = new ArrayList<PluginResult>();
    private LoginChooser chooser;

    @Before
    public void setUp() throws Exception {
        LoginRoutes.register(backend, "baidu").start();
        backend.point();
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).put("plugins", "dlog:" + Dlog.class.getName());
        reset(PluginManager.class);
        Dlog.calls.clear();
        JointManager.getInstance().initCfgConfigFile(RuntimeEnvironment.getApplication());
        useChannel(Channel.class);
        chooser = new LoginChooser();
        chooser.loginCallback = results::add;
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        SettingsStore.getInstance().put("plugins", null);
        useChannel(null);
        reset(PluginManager.class);
    }

    /**
     * Writes the channel class name, or removes it on null, then clears ChannelManager so the next
     * lookup reads the new setting.
     */
    private static void useChannel(Class<?> channel) throws Exception {
        SettingsStore.getInstance().put("plugin_sdk_class_name", channel == null ? null : channel.getName());
        reset(ChannelManager.class);
    }

    private static void reset(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds, each advancing main-looper time by 100 ms and sleeping 10 ms, before
        // the final assertion.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private int requests(String pathEnd) {
        int n = 0;
        // A copy is iterated, since the server may still be appending requests.
        for (BackendServer.Request request : new ArrayList<BackendServer.Request>(backend.requests)) {
            n += request.path.endsWith(pathEnd) ? 1 : 0;
        }
        return n;
    }

    private PluginResult channelLogin(String uid) throws InterruptedException {
        Channel.uid = uid;
        // The size before the call marks where this login's result will land, so earlier results
        // are skipped.
        int before = results.size();
        chooser.showLogin(null, "", results::add);
        await(() -> results.size() > before);
        return results.get(before);
    }

    @Test
    public void oauthTokenIsCachedPerChannelUserAndPlayersReportedToDlog() throws Exception {
        PluginResult first = channelLogin("31");
        assertEquals(ResultCode.OK, first.getCode());
        String openId = (String) ((DataBundle) first.getData()).get("open_id");
        String token = SettingsStore.getInstance().getToken();

        // Logins for uid 31, then 32, then 31 again; the third reuses 31's cached token and
        // open_id.
        PluginResult other = channelLogin("32");
        PluginResult again = channelLogin("31");
        assertEquals(ResultCode.OK, again.getCode());
        assertEquals(openId, ((DataBundle) again.getData()).get("open_id"));
        assertEquals(token, SettingsStore.getInstance().getToken());
        // Only the first two logins reach sns/ChannelLogin; the third uses the cached pair.
        assertEquals("the cached pair skips the oauth request", 2, requests("sns/ChannelLogin"));
        // substring(3) strips "in " from the first and third Dlog calls, leaving the player ids.
        String player31 = Dlog.calls.get(0).substring(3), player32 = Dlog.calls.get(2).substring(3);
        assertFalse(player31.equals(player32) || openId.equals(((DataBundle) other.getData()).get("open_id")));
        // Each switch logs the previous player out before the new one logs in: in 31, out 31, in
        // 32, out 32, in 31.
        assertEquals("a changed player is logged out of dlog first", "[in " + player31 + ", out " + player31 + ", in "
                + player32 + ", out " + player32 + ", in " + player31 + "]", Dlog.calls.toString());

        // An empty secret round-trips, so the stored pair reads back as "tk-33 ".
        AccountStore.getInstance(null).saveAccount("33", "tk-33", "");
        Map<String, String> pair = AccountStore.getInstance(null).loadAccount("33");
        assertEquals("tk-33 ", pair.get("token") + " " + pair.get("secret"));
    }

    @Test
    public void channelResultCodesMapToLoginErrors() throws Exception {
        // A WAIT result leaves the chooser logged out.
        chooser.session.setLoggedIn(true);
        LoginResultHandler handler = new LoginResultHandler(chooser);
        handler.onHandlePluginResult(new PluginResult(ResultCode.WAIT));
        assertFalse(chooser.isLoggedIn());
        handler.onHandlePluginResult(new PluginResult(ResultCode.ERROR, "登录失败"));
        handler.onHandlePluginResult(new PluginResult(ResultCode.CANCEL));
        // All three results, for WAIT, ERROR and CANCEL, are ERROR with data 3, 5 and 1 in that
        // order.
        await(() -> results.size() == 3);
        for (int i = 0; i < 3; i++) {
            assertEquals(ResultCode.ERROR, results.get(i).getCode());
            assertEquals(new int[] {3, 5, 1}[i], results.get(i).getData());
        }
    }

    @Test
    public void oauthRejectCancelsWithFallbackOtherwiseFails() throws Exception {
        OauthCallback callback = new OauthCallback(chooser);
        // The first rejection, with no fallback channel, gives data 5; once FallbackChannel offers
        // cancelLogin, the same rejection gives data 1.
        callback.onSuccess("{\"code\":-1,\"message\":\"zyn_uq\"}");
        useChannel(FallbackChannel.class);
        callback.onSuccess("{\"code\":-1,\"message\":\"zyn_uq\"}");
        await(() -> results.size() == 2);
        assertEquals(5, results.get(0).getData());
        assertEquals(1, results.get(1).getData());
    }

    @Test
    public void playerIdIsTriedThreeTimes() throws Exception {
        // Every player_id request fails with 500.
        backend.route("user/player_id", request -> new BackendServer.Response(500, "{\"message\":\"down\"}"));
        chooser.new PlayerIdTask("extra").run();
        await(() -> requests("user/player_id") == 3);
        // Ten seconds of looper time plus 200 ms of real time pass with no fourth request, so the
        // task stops after three tries.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        Thread.sleep(200);
        assertEquals(3, requests("user/player_id"));
    }
}
