/*
 * Covers MainActivity's non-login entry points under Robolectric: SDK start-up, exit paths, the
 * quit dialog, role data, the channel id, the user center, trim memory and lifecycle forwarding.
 * start builds a fresh activity, then pulls the BaiduSdk channel out of ChannelManager by
 * reflection and puts a Mockito spy in its place, so verify sees what the activity hands the
 * channel. Exits are observed through exitStatus, which installs a SecurityManager that turns
 * System.exit into ExitCalled and returns its status. stop stops the backend, drops any
 * SecurityManager and clears autoExitGame.
 */
package com.ralbelia.cqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;

import com.ixlavik.lingdo.channel.BaiduSdk;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.manager.JointManager;
import com.ixlavik.lingdo.manager.login.ChannelManager;
import com.ixlavik.lingdo.manager.login.PluginReflector;
import com.ralbelia.plugin.TSBasePlugin;
import com.ralbelia.stubs.BackendServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Properties;

/**
 * Unity's calls on MainActivity, through the SDK to the Baidu stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Turns System.exit into an exception so the exit paths can be seen. */
    static final class ExitCalled extends SecurityException {
        /**
         * The argument System.exit was called with, handed back by exitStatus.
         */
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }

    private BackendServer backend;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private BaiduSdk channel;

    @Before
    public void start() throws Exception {
        // Cleared so the trim-memory test counts only its own messages.
        UnityPlayer.messages.clear();
        backend = BackendServer.launch();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The channel instance ChannelManager created, watched from here on.
        ChannelManager.getInstance().getPayMethod();
        // pluginInstance is declared on PluginReflector and read off the ChannelManager singleton.
        Field instance = PluginReflector.class.getDeclaredField("pluginInstance");
        instance.setAccessible(true);
        channel = (BaiduSdk) instance.get(ChannelManager.getInstance());
        // ChannelManager is one per JVM, so an earlier test may already have installed a spy;
        // clearing its recorded calls instead of spying the spy keeps counts such as times(5) to
        // this test.
        if (Mockito.mockingDetails(channel).isSpy()) {
            Mockito.clearInvocations(channel);
        } else {
            channel = spy(channel);
            // Written back so that the activity's later calls go through the spy.
            instance.set(ChannelManager.getInstance(), channel);
        }
    }

    @After
    public void stop() {
        backend.stop();
        // A second guard, so an exit in a later test is not turned into ExitCalled.
        System.setSecurityManager(null);
        // autoExitGame lives on a shared plugin instance; left true, every later activity creation
        // would end the process.
        TSBasePlugin.instance().autoExitGame = false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int exitStatus(Runnable action) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }

            // Lets every other permission check pass, including the one that
            // setSecurityManager(null) in finally needs.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            action.run();
            // The exit may come from work the action posted to the main looper, such as a dialog
            // click's handler, so that work is run here.
            idle();
        } catch (ExitCalled e) {
            return e.status;
        } finally {
            System.setSecurityManager(null);
        }
        // Reached only when neither the action nor its queued work called System.exit.
        fail("the process did not exit");
        return -1;
    }

    @Test
    public void startInitializesTheSdkAndAutoExitEndsBeforeIt() {
        assertTrue(JointManager.getInstance().hasFinishInit());
        TSBasePlugin.instance().autoExitGame = true;
        // With autoExitGame on, creating another activity is enough for an exit with status 0.
        assertEquals(0, exitStatus(() -> Robolectric.buildActivity(MainActivity.class).create()));
    }

    @Test
    public void exitGameEndsTheProcessWhenTheChannelConfirms() {
        assertEquals(0, exitStatus(() -> activity.exitGame("")));
    }

    @Test
    public void quitDialogKeepsOrEndsTheGame() {
        activity.showQuitGameDialog();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出吗？", shadowOf(dialog).getMessage().toString());
        // The positive button keeps the game: the dialog closes and the process goes on.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());

        activity.showQuitGameDialog();
        idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // Each call builds a new dialog instead of reusing the closed one.
        assertTrue(again != dialog && again.isShowing());
        assertEquals(0, exitStatus(() -> again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()));
    }

    @Test
    public void setExtraDataHandsTheRoleBundleToTheChannel() {
        ArgumentCaptor<Bundle> bundles = ArgumentCaptor.forClass(Bundle.class);
        // Six calls but five bundles: the type-0 call with an empty string reaches the channel
        // with none, so captured index 0 belongs to the second call.
        activity.setExtraData(0, "");
        activity.setExtraData(0, "name_10_r1_s1_srv_1500000000123");
        activity.setExtraData(3, "name_10_r1_s1_srv_z9__1500000000123");
        activity.setExtraData(3, "name_10_r1_s1_srv_z8_");
        activity.setExtraData("n_2_r2_s2_srv2_100_3_ _3");
        activity.setExtraData("n_2_r2_s2_srv2_100_3_p_");
        verify(channel, Mockito.times(5)).setExtraBundle(bundles.capture());

        Bundle type0 = bundles.getAllValues().get(0);
        assertEquals("srv", type0.getString("serverName"));
        // 1500000000123 in milliseconds becomes 1500000000 seconds.
        assertEquals(1500000000L, type0.getLong("roleCTime"));
        assertEquals(0, type0.getInt("dataType"));
        Bundle type3 = bundles.getAllValues().get(1);
        assertEquals("z9", type3.getString("zoneId"));
        // The empty field between z9 and the timestamp leaves no zoneName key at all.
        assertFalse(type3.containsKey("zoneName"));
        assertEquals(1500000000L, type3.getLong("roleCTime"));
        assertEquals("z8", bundles.getAllValues().get(2).getString("zoneId"));
        Bundle full = bundles.getAllValues().get(3);
        assertEquals("Demo", full.getString("partyName"));
        // In the one-argument form the fourth field, s2, is the zone id.
        assertEquals("s2", full.getString("zoneId"));
        assertTrue(full.containsKey("roleLevelMTime"));
        // dataType 3 comes from the last field of "..._3_ _3"; the last call ends in an empty
        // field and so has no dataType key.
        assertEquals(3, full.getInt("dataType"));
        assertFalse(bundles.getAllValues().get(4).containsKey("dataType"));
    }

    @Test
    public void channelIdComesFromTheSettingsAndIsNeverNull() throws Exception {
        assertEquals("1001", activity.getChannelId());
        Field field = SettingsStore.class.getDeclaredField("config");
        field.setAccessible(true);
        // The Properties behind SettingsStore is edited directly; the key is put back in finally
        // because the store is shared by every test.
        Properties config = (Properties) field.get(SettingsStore.getInstance());
        Object id = config.remove("channel_id");
        try {
            // With channel_id missing, the result is "" instead of null.
            assertEquals("", activity.getChannelId());
        } finally {
            config.put("channel_id", id);
        }
    }

    @Test
    public void userCenterCommunityAndTrimMemoryReachTheirTargets() throws Exception {
        activity.showUserCenter();
        // The user-center call reaches the channel only once the main looper has run.
        idle();
        verify(channel).enterPlatform(any(), any());
        activity.showCommunity();
        activity.onTrimMemory(5);
        // These messages are not posted to the main looper, so this polls up to 50 times 20 ms for
        // both.
        for (int i = 0; i < 50 && UnityPlayer.messages.size() < 2; i++) {
            Thread.sleep(20);
        }
        assertTrue(UnityPlayer.messages.contains("Main.Capture()"));
        assertTrue(UnityPlayer.messages.contains("Main.OnTrimMemoryBack()"));
    }

    @Test
    public void lifecycleReachesTheChannel() {
        // Each step is forwarded to the channel with the activity itself.
        controller.pause().stop().restart().start().resume();
        verify(channel).onPause(activity);
        verify(channel).onStop(activity);
        verify(channel).onRestart(activity);
        verify(channel).onResume(activity);
        controller.saveInstanceState(new Bundle()).pause().stop().destroy();
        // any() for the bundle, since the channel may not get the very Bundle passed to
        // saveInstanceState.
        verify(channel).onSaveInstanceState(any(), any());
        verify(channel).onDestroy(activity);
    }
}
