/*
 * Drives the dlog, psdk and usernoui plugins under Robolectric against a BackendServer with
 * PlayerRoutes registered, then checks the requests that server recorded. setUp starts and points
 * the server, clears the PluginManager singleton and writes a "plugins" setting, so the next
 * PluginManager.getInstance builds all three plugins from it. Tests reach the plugins the way
 * login does: LoginChooser's private reportPlayerSwitch, OnLoginListener.onUserLoggedIn, or
 * UserLoginPlugin calls. Results arrive asynchronously, so each test polls with await. tearDown
 * stops the server, clears the singleton again and nulls every setting the tests write, so one
 * test's plugins or player never leak into the next.
 */
package com.ixlavik.lingdo.dlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.ixlavik.lingdo.lib.core.ErrorInfo;
import com.ixlavik.lingdo.lib.core.RequestCallback;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.manager.login2.LoginChooser;
import com.ixlavik.lingdo.plugin.Plugin;
import com.ixlavik.lingdo.plugin.PluginManager;
import com.ixlavik.lingdo.plugin.PluginResult;
import com.ixlavik.lingdo.plugin.interfaces.OnLoginListener;
import com.ixlavik.lingdo.usernoui.UserLoginPlugin;
import com.ralbelia.stubs.BackendServer;
import com.ralbelia.stubs.PlayerRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The dlog, psdk and usernoui plugins, called as login calls them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPluginsTest {

    private final BackendServer server = PlayerRoutes.register(new BackendServer());
    private final SettingsStore settings = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
    private final LoginChooser chooser = new LoginChooser();

    @Before
    public void setUp() throws Exception {
        // start() runs first, so the server is listening before point() aims the client hosts at
        // it.
        server.start();
        server.point();
        // Clearing the singleton before the "plugins" setting is written means the next
        // getInstance reads this test's plugin list.
        resetPlugins();
        // The setting is comma-separated "name:class" pairs; psdk is named by its class string.
        settings.put("plugins", "dlog:" + DlogPlugin.class.getName()
                + ",psdk:com.ixlavik.lingdo.psdk.PSDKPlugin,usernoui:" + UserLoginPlugin.class.getName());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        resetPlugins();
        // Null removes each key the tests write, including the player and nickname values the
        // plugins store.
        for (String key : new String[]{"plugins", "userid", "gameid", "nick_name"}) {
            settings.put(key, null);
        }
    }

    /**
     * Nulls PluginManager's private static "instance" field, so the next getInstance creates a new
     * manager.
     */
    private static void resetPlugins() throws Exception {
        Field field = PluginManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private static Plugin plugin(String name) {
        return PluginManager.getInstance(null).getPlugin(name);
    }

    /**
     * Polls every 50 ms and fails with "timed out" once 15 s pass; a condition that is already
     * true returns at once.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private List<Map<String, String>> requests(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        // The server's request list is locked while it is scanned, since requests may still be
        // arriving.
        synchronized (server.requests) {
            for (BackendServer.Request request : server.requests) {
                // Matching on the path's end ignores whatever base path precedes it.
                if (request.path.endsWith(path)) {
                    found.add(request.params);
                }
            }
        }
        return found;
    }

    private List<String> events() {
        List<String> events = new ArrayList<>();
        // Each event becomes "event player open game", for example "PlayerLogin p3 op3 g1";
        // sorting removes any dependence on arrival order.
        for (Map<String, String> params : requests("dlog/event")) {
            events.add(params.get("event") + " " + params.get("player_id") + " " + params.get("open_id")
                    + " " + params.get("game_id"));
        }
        Collections.sort(events);
        return events;
    }

    /** LoginChooser's report of a logged-in player: the previous one's logout, then this login. */
    private void invokeLogin(String playerId) throws Exception {
        // reportPlayerSwitch is private, so it is reached by reflection; it gets the player id,
        // the open id "o" plus that id (p3 gives op3) and game g1.
        Method report = LoginChooser.class.getDeclaredMethod("reportPlayerSwitch", String.class, String.class, String.class);
        report.setAccessible(true);
        report.invoke(chooser, playerId, "o" + playerId, "g1");
    }

    private void invokeLogout(String playerId) {
        // Plugin.invoke finds dlog's PlayerLogout by name and parameter types.
        plugin("dlog").invoke("PlayerLogout", new Class[]{String.class, String.class, String.class},
                new Object[]{playerId, "o" + playerId, "g1"});
    }

    @Test
    public void trackerReportsLeavingAndReturningToTheForeground() throws Exception {
        invokeLogin("p3");
        Thread.sleep(1000);
        foreground(false);
        // Leaving the foreground adds a second event, the logout; returning adds a third, another
        // login.
        await(() -> events().size() == 2);
        foreground(true);
        await(() -> events().size() == 3);
        // Sorted, so the two logins come first whatever order the events were sent in.
        assertEquals("[PlayerLogin p3 op3 g1, PlayerLogin p3 op3 g1, PlayerLogout p3 op3 g1]", events().toString());
        // Logs p3 out, so the tracker does not keep a logged-in player past this test.
        invokeLogout("p3");
    }

    /**
     * Fakes this process's state by giving the shadow ActivityManager a single process entry for
     * our pid, with foreground or cached importance.
     */
    private static void foreground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void psdkAnswerIsPostedToCpaAndNothingWithoutPOrM() throws Exception {
        // With an empty userid onUserLoggedIn posts nothing; with p9 it posts exactly one cpa
        // request.
        settings.put("userid", "");
        ((OnLoginListener) plugin("psdk")).onUserLoggedIn(null);
        settings.put("userid", "p9");
        ((OnLoginListener) plugin("psdk")).onUserLoggedIn(null);
        await(() -> requests("account/cpa").size() == 1);
        Map<String, String> cpa = requests("account/cpa").get(0);
        assertEquals("p9", cpa.get("p"));
        assertEquals("psdk", cpa.get("third_party"));
        assertTrue(cpa.get("m").length() > 0);
    }

    @Test
    public void userLoginPluginCallsReachTheirCallbacks() throws Exception {
        settings.put("gameid", "g1");
        settings.put("userid", "p5");
        // The nickname reports whether the Authorization header starts with "OAuth ", so "ntrue"
        // shows the request was OAuth-signed.
        server.route("account/info", request -> new BackendServer.Response(200, "{\"result\":{\"nickname\":\"n"
                + request.headers.get("authorization").startsWith("OAuth ") + "\"}}"));
        Object[] ok = runAll("account/info");
        assertEquals("OK OK OK", codes(ok));
        // checkUid's success message carries player_id.
        assertTrue(((PluginResult) ok[0]).getMessage().contains("player_id"));
        // logout sends oauth/unauthenticate with the stored player id, p5.
        assertEquals("p5", requests("oauth/unauthenticate").get(0).get("playerId"));
        assertTrue(String.valueOf(ok[3]).contains("ntrue"));
        // The oauth answer's nickname is also saved as nick_name.
        assertEquals("ntrue", settings.get("nick_name"));

        // With the server down, all three plugin calls give ERROR and the oauth request fails with
        // code -1.
        server.stop();
        Object[] failed = runAll("account/info");
        assertEquals("ERROR ERROR ERROR", codes(failed));
        assertEquals(-1, ((ErrorInfo) failed[3]).code);
        // "http//bad" lacks the colon, and that malformed URL fails with 603 instead.
        assertEquals(603, ((ErrorInfo) runAll("http//bad")[3]).code);
    }

    /** checkUid, logout and getVerifyCode give PluginResults, the oauth request its outcome. */
    private static Object[] runAll(String oauthUrl) throws Exception {
        UserLoginPlugin users = (UserLoginPlugin) plugin("usernoui");
        // Slots 0 to 2 take the PluginResults of checkUid, logout and getVerifyCode; slot 3 takes
        // the oauth success value or its ErrorInfo.
        final Object[] slots = new Object[4];
        users.checkUid("u1", result -> slots[0] = result);
        users.logout(result -> slots[1] = result);
        users.getVerifyCode(result -> slots[2] = result);
        users.requestOauth("POST", oauthUrl, new HashMap(), new RequestCallback() {
            public void onSuccess(Object result) {
                slots[3] = result;
            }

            public void onFail(ErrorInfo error) {
                slots[3] = error;
            }
        });
        // Returns only when all four callbacks have filled their slots.
        await(() -> slots[0] != null && slots[1] != null && slots[2] != null && slots[3] != null);
        return slots;
    }

    /**
     * Joins the result codes of the three plugin calls, for example "OK OK OK".
     */
    private static String codes(Object[] results) {
        return ((PluginResult) results[0]).getCode() + " " + ((PluginResult) results[1]).getCode() + " "
                + ((PluginResult) results[2]).getCode();
    }
}
