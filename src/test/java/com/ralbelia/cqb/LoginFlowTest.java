/*
 * Drives MainActivity's login, account switch, logout and session-invalid paths under Robolectric,
 * with a fresh BackendServer and a reset BDGameSDK for each test. Each step goes through heard,
 * which pumps the main looper until UnityPlayer records a message or a new toast appears. The
 * outcome is compared as the first Unity message, or as "toast " plus the toast text. openId cuts
 * the open id out of a callback string so accounts can be compared across steps. The second test
 * reads the backend's recorded requests for dlog and track events, and the third turns on
 * "unol_login" and checks the user id that SettingsStore ends up with.
 */
package com.ralbelia.cqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.gamesdk.BDGameSDK;
import com.ixlavik.lingdo.channel.BaiduSdk;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ralbelia.stubs.BackendServer;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Unity's login calls on MainActivity, through the SDK, the Baidu stand-in
 * and the backend stand-in, heard back as Unity messages or the failure toast.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * Launched in start and stopped in stop; its requests list is read under its own lock, and
     * route makes one path answer with a chosen Response.
     */
    private BackendServer backend;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        backend = BackendServer.launch();
        // Reset here and again in stop, so the float-view count asserted as 1 starts from this
        // test's activity.
        BDGameSDK.reset();
        // the channel shows its float view once until its activity is destroyed; this run counts from no float view
        Field shown = BaiduSdk.class.getDeclaredField("isFloatShown");
        shown.setAccessible(true);
        // set(null, ...) works because isFloatShown is static; left true from an earlier test in
        // the same JVM, no float view would be counted and the first assertion would fail.
        shown.set(null, false);
        // Built after the resets so the activity's SDK setup sees this test's state.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        backend.stop();
        BDGameSDK.reset();
        // SettingsStore is one shared instance, so the union-login switch the third test turns on
        // is cleared here.
        SettingsStore.getInstance().put("unol_login", null);
    }

    /** Runs the action, then the main looper until Unity hears a message or a toast shows. */
    private static String heard(Runnable action) throws InterruptedException {
        // Cleared so that get(0) below is the answer to this action alone.
        UnityPlayer.messages.clear();
        // Baseline count, so a toast left by an earlier step does not end the wait.
        int toasts = ShadowToast.shownToastCount();
        action.run();
        // Up to 300 rounds, each advancing the looper clock 50 ms for delayed posts and sleeping
        // 10 ms of real time for backend replies on other threads, about 3 s of real waiting at
        // most.
        for (int i = 0; i < 300 && UnityPlayer.messages.isEmpty() && ShadowToast.shownToastCount() == toasts; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // Runs whatever the last message or toast left queued before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // With no message this reports the latest toast, so a timeout with neither shows as "toast
        // null".
        return UnityPlayer.messages.isEmpty() ? "toast " + ShadowToast.getTextOfLatestToast() : UnityPlayer.messages.get(0);
    }

    private static String openId(String message) {
        // From "Main.logingCallback(open-12:sess-3:baidu_881)" this takes the text after '(' up to
        // the first ':', giving "open-12".
        return message.substring(message.indexOf('(') + 1, message.indexOf(':'));
    }

    @Test
    public void loginSwitchLogoutAndFailures() throws Exception {
        String first = heard(() -> activity.showLogin(""));
        // A first login reports open id, session and a baidu_88 suffix, and shows the float view
        // once.
        assertTrue(first, first.matches("Main\\.logingCallback\\(open-\\d+:sess-\\d+:baidu_88\\d+\\)"));
        assertEquals(1, BDGameSDK.floatViewShows());
        String again = heard(() -> activity.showLogin(""));
        // A second showLogin while logged in answers with the same open id, not a new account.
        assertTrue(again, again.startsWith("Main.logingCallback(" + openId(first) + ":"));

        // An SDK-side switch answers through JNISwitchAccountCallBack with a different open id.
        String switched = heard(BDGameSDK::fireSwitchAccount);
        assertTrue(switched, switched.startsWith("Main.JNISwitchAccountCallBack(open-"));
        assertTrue(!openId(switched).equals(openId(first)));
        activity.showFloatView();
        // Asking again for the float view leaves the count at 1.
        assertEquals(1, BDGameSDK.floatViewShows());

        assertEquals("Main.LogoutCallBack()", heard(() -> activity.logout("")));
        String other = heard(() -> activity.showLogin(""));
        // After a logout, logging in again is reported as a switch rather than as a first login.
        assertTrue(other, other.startsWith("Main.JNISwitchAccountCallBack(open-"));
        // A session-invalid event from the SDK ends in the same LogoutCallBack as an explicit
        // logout.
        assertEquals("Main.LogoutCallBack()", heard(BDGameSDK::fireSessionInvalid));

        BDGameSDK.cancelNextLogin();
        // Both failure routes, a cancel inside the SDK and a 500 from sns/baiduLogin, end in the
        // failure toast with no Unity message.
        assertEquals("toast 登录失败", heard(() -> activity.showLogin("")));
        backend.route("sns/baiduLogin", request -> new BackendServer.Response(500, "{\"message\":\"down\"}"));
        assertEquals("toast 登录失败", heard(() -> activity.showLogin("")));
    }

    /** The backend's dlog events as "event:player:open:game", waited for until one has the given start. */
    private String dlogEvents(String expected) throws InterruptedException {
        StringBuilder events = new StringBuilder();
        // Up to 200 rounds of 20 ms; the string is rebuilt from every request so far each round,
        // and it is returned even when expected never appears, so the assertion message shows what
        // did arrive.
        for (int i = 0; i < 200 && events.indexOf(expected) < 0; i++) {
            Thread.sleep(20);
            events.setLength(0);
            // The list is locked while read, so a request recorded meanwhile cannot disturb the
            // iteration.
            synchronized (backend.requests) {
                for (BackendServer.Request r : backend.requests) {
                    if (r.path.endsWith("dlog/event")) {
                        events.append(r.params.get("event")).append(':').append(r.params.get("player_id")).append(':')
                                .append(r.params.get("open_id")).append(':').append(r.params.get("game_id")).append(' ');
                    }
                }
            }
        }
        return events.toString();
    }

    @Test
    public void loginSendsTheSessionStartAndPlayerEvents() throws Exception {
        String first = openId(heard(() -> activity.showLogin("")));
        String player = SettingsStore.getInstance().getUserId();
        String game = SettingsStore.getInstance().getGameId();
        String login = "PlayerLogin:" + player + ":" + first + ":" + game + " ";
        // The first call does the waiting and supplies the failure message; the second finds the
        // event at once.
        assertTrue(dlogEvents(login), dlogEvents(login).contains(login));
        boolean sessionStart = false;
        for (int i = 0; i < 200 && !sessionStart; i++) {
            Thread.sleep(20);
            synchronized (backend.requests) {
                for (BackendServer.Request r : backend.requests) {
                    // A track/event carrying this player's id counts as the session start; |=
                    // keeps it true once seen.
                    sessionStart |= r.path.endsWith("track/event") && player.equals(r.params.get("player_id"));
                }
            }
        }
        assertTrue(sessionStart);

        // The switch must log PlayerLogout for the old player and open id, then PlayerLogin for
        // the user id read after the switch; only the prefix of the latter is checked because the
        // new open id is not captured.
        heard(BDGameSDK::fireSwitchAccount);
        String logout = "PlayerLogout:" + player + ":" + first + ":" + game + " ";
        assertTrue(dlogEvents(logout), dlogEvents(logout).contains(logout));
        String next = "PlayerLogin:" + SettingsStore.getInstance().getUserId() + ":";
        assertTrue(dlogEvents(next).contains(next));
    }

    @Test
    public void unionLoginAnswersFromTheUnolService() throws Exception {
        SettingsStore.getInstance().put("unol_login", "1");
        String first = heard(() -> activity.showLogin(""));
        // Unlike the Baidu path, the third callback field is not checked here.
        assertTrue(first, first.matches("Main\\.logingCallback\\(open-\\d+:sess-\\d+:.*\\)"));
        String switched = heard(BDGameSDK::fireSwitchAccount);
        assertTrue(switched, switched.startsWith("Main.JNISwitchAccountCallBack(open-"));
        // The user id is updated after the switch message arrives, so this waits up to 100 rounds
        // for it to equal the open id without its "open-" prefix, e.g. "42" from "open-42".
        for (int i = 0; i < 100 && !SettingsStore.getInstance().getUserId().equals(openId(switched).substring(5)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals("the peak player id of the switched account", openId(switched).substring(5),
                SettingsStore.getInstance().getUserId());
    }
}
