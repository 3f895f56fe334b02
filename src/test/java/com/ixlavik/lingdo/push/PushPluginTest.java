/*
 * Tests PushPlugin and the Sniper push client against a local PushServer whose URL setUp puts in
 * DomainConfig.pushUrl. A test logs in by storing userid and gameid, triggers
 * PushPlugin.onUserLoggedIn, starts the SniperService that Android was asked to start, then reads
 * the client's messages from server.received and its broadcasts from the shadow application.
 * tearDown closes the socket client, clears the SniperManager singleton and cancels its
 * scheduler's queued tasks before stopping the server, so no tasks queued by one test still run
 * during the next.
 */
package com.ixlavik.lingdo.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.ixlavik.lingdo.lib.config.DomainConfig;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.prilevel.snipersdk.SniperManager;
import com.prilevel.snipersdk.db.AppDao;
import com.prilevel.snipersdk.db.PushStore;
import com.prilevel.snipersdk.model.AppInfo;
import com.prilevel.snipersdk.model.PushMessage;
import com.prilevel.snipersdk.model.PushMessage.PushEventType;
import com.ralbelia.stubs.PushServer;
import com.prilevel.snipersdk.service.SniperService;
import com.prilevel.snipersdk.websocket.client.SocketClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PushPluginTest {

    private static final String PUB = "{\"title\":\"Hi\",\"content\":\"Come back\"}";
    private Application app;
    private PushServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new PushServer();
        DomainConfig.pushUrl = server.open();
    }

    @After
    public void tearDown() throws Exception {
        // The manager is null when a test never started it, and then there is no socket to close.
        Object manager = field(SniperManager.class, null, "instance");
        if (manager != null)
            ((SocketClient) field(SniperManager.class, manager, "webSocket")).close();
        Field instance = SniperManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The scheduler is static and outlives the cleared manager, so its queued tasks are
        // cancelled and removed; letting core threads time out lets its idle threads end.
        ScheduledThreadPoolExecutor scheduler = (ScheduledThreadPoolExecutor) field(SniperManager.class, null, "scheduler");
        for (Runnable task : scheduler.getQueue())
            ((Future<?>) task).cancel(false);
        scheduler.getQueue().clear();
        scheduler.allowCoreThreadTimeOut(true);
        server.stop(1000);
    }

    /**
     * owner is null for static fields.
     */
    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The next message of the given type for the given push the client sent (resends may come between). */
    private PushMessage next(PushEventType type, String pushId) throws InterruptedException {
        while (true) {
            // Waits up to 10 s per message and returns null on timeout; messages of other types or
            // for other pushes, such as resends, are skipped.
            PushMessage message = server.received.poll(10, TimeUnit.SECONDS);
            // The push id is the first parameter of these messages.
            if (message == null || message.getType() == type && (pushId == null || pushId.equals(message.getParams()[0])))
                return message;
        }
    }

    private List<Intent> pushBroadcasts() {
        List<Intent> intents = new ArrayList<Intent>();
        // Only broadcasts whose action is the push prefix plus this package name are kept.
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (("com.prilevel.get_message.action." + app.getPackageName()).equals(intent.getAction()))
                intents.add(intent);
        return intents;
    }

    /** Runs the service Sniper asked Android to start, as Android would. */
    private void runStartedService() throws InterruptedException {
        // Robolectric only records a started service's intent, so this waits up to 10 s for it,
        // then creates the service and calls onStartCommand.
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            Thread.sleep(100);
            intent = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(SniperService.class, intent).create().startCommand(0, 1);
    }

    private Activity login() {
        SettingsStore store = SettingsStore.getInstance(app);
        store.put("userid", "player7");
        store.put("gameid", "game3");
        return Robolectric.buildActivity(Activity.class).create().get();
    }

    @Test
    public void loginJoinsReceivesPushOnceAndResendsStoredEvents() throws Exception {
        Activity activity = login();
        String channel = SettingsStore.getInstance().getChannelId();
        // The app's versionCode, as text, is expected among the Join parameters.
        String version = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        new PushPlugin().onUserLoggedIn(activity);
        runStartedService();

        PushMessage join = next(PushEventType.Join, null);
        // Join parameters 4 to 7 are game, version, channel and user.
        assertEquals(Arrays.asList("game3", version, channel, "player7"), Arrays.asList(join.getParams()).subList(4, 8));

        server.push("p1", "game3", "", PUB);
        assertArrayEquals(new String[]{"p1", channel}, next(PushEventType.Arrive, "p1").getParams());
        // p1 is sent again and p2 once; the second p1 yields no new broadcast, so two broadcasts
        // remain.
        server.push("p1", "game3", "", PUB);
        server.push("p2", "game3", "", PUB);
        assertArrayEquals(new String[]{"p2", channel}, next(PushEventType.Arrive, "p2").getParams());
        List<Intent> intents = pushBroadcasts();
        assertEquals(2, intents.size());
        assertEquals("p1", intents.get(0).getStringExtra("pushId"));
        assertEquals("Hi", intents.get(0).getStringExtra("title"));
        assertEquals("Come back", intents.get(0).getStringExtra("content"));

        // The app stores a Display event; the next connection sends it, and the server's reply
        // records it, so nothing is left to resend.
        SniperManager.getInstance(app).saveEvent("p1", PushEventType.Display, channel);
        // A second login reconnects, which sends the stored Display event.
        new PushPlugin().onUserLoggedIn(activity);
        runStartedService();
        assertArrayEquals(new String[]{"p1", channel}, next(PushEventType.Display, "p1").getParams());
        PushStore store = new PushStore(app);
        // Waits up to 10 s for the server's reply to empty the store.
        for (int i = 0; i < 100 && !store.queryAll().isEmpty(); i++)
            Thread.sleep(100);
        assertTrue(store.queryAll().isEmpty());
        // With nothing pending, the count for p1 on this channel is 2.
        assertEquals(2, store.queryCount("p1", channel));
        store.close();
    }

    @Test
    public void withoutPermissionsNothingStarts() throws Exception {
        // Robolectric grants what the manifest requests; this app requests nothing.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Robolectric grants what the manifest requests, so an empty request list leaves the app
        // without any permission.
        info.requestedPermissions = new String[0];
        info.requestedPermissionsFlags = new int[0];
        new PushPlugin().onUserLoggedIn(login());
        Thread.sleep(500);
        // No service was asked to start and no app was saved.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(new AppDao(app).queryAll().isEmpty());
    }

    @Test
    public void joinGroupsAppsAndPushGoesOnlyToTargetChannels() throws Exception {
        AppDao dao = new AppDao(app);
        String pkg = app.getPackageName();
        // Three rows in two games; g1 has users u1 and u2 on chA.
        dao.save(new AppInfo("g1", pkg, "chA", "u1", "1"));
        dao.save(new AppInfo("g1", pkg, "chA", "u2", "1"));
        dao.save(new AppInfo("g2", pkg, "chB", "u3", "2"));
        // Starts the client directly, without PushPlugin or a login.
        SniperManager.getInstance(app).start("device1", DomainConfig.pushUrl);

        PushMessage join = next(PushEventType.Join, null);
        // The Join carries one group per game, g2 first, and only u2 of g1's two rows.
        assertEquals(Arrays.asList("g2", "2", "chB", "u3", "g1", "1", "chA", "u2"), Arrays.asList(join.getParams()).subList(4, 12));

        // A push for g1 that names chB arrives on chB.
        server.push("p1", "g1", "chB", PUB);
        assertArrayEquals(new String[]{"p1", "chB"}, next(PushEventType.Arrive, "p1").getParams());
        // With no channel named, p2 arrives twice, on two different channels, which the set
        // collects.
        server.push("p2", "g1", "", PUB);
        Set<String> arrived = new HashSet<String>();
        while (arrived.size() < 2)
            arrived.add(next(PushEventType.Arrive, "p2").getParams()[1]);
        List<Intent> intents = pushBroadcasts();
        // Three broadcasts in all: one for p1, two for p2, and the first is on chB.
        assertEquals(3, intents.size());
        assertEquals("chB", intents.get(0).getStringExtra("channel"));
    }
}
