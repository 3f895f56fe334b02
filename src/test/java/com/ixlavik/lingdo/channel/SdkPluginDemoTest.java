/*
 * Tests the demo channel SDK, selected through the plugin_sdk_class_name setting, whose login,
 * account switch and pay steps are dialogs to confirm. setUp saves and clears ChannelManager's
 * singleton so a fresh manager loads the configured class. tearDown restores it, clears the
 * setting and logs out. One test drives login and purchase through MainActivity and checks the
 * messages sent to Unity. The other checks that the back key cancels each dialog while other keys
 * leave it open, and that the switch dialog answers SHIFT with a login URL.
 */
package com.ixlavik.lingdo.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.manager.JointManager;
import com.ixlavik.lingdo.manager.login.ChannelManager;
import com.ixlavik.lingdo.manager.login2.LoginChooser;
import com.ixlavik.lingdo.plugin.PluginResult;
import com.ixlavik.lingdo.plugin.PluginResult.ResultCode;
import com.ralbelia.cqb.MainActivity;
import com.ralbelia.stubs.BackendServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The test channel, picked by plugin_sdk_class_name: its dialogs answer for the channel.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkPluginDemoTest {

    private Field channelManager;
    private Object savedChannelManager;
    private BackendServer backend;

    @Before
    public void useTestChannel() throws Exception {
        // ChannelManager keeps the channel it loaded; a fresh one loads the class now configured.
        channelManager = ChannelManager.class.getDeclaredField("instance");
        channelManager.setAccessible(true);
        // Kept so that the channel loaded before this test can be restored afterwards.
        savedChannelManager = channelManager.get(null);
        channelManager.set(null, null);
        SettingsStore.getInstance().put("plugin_sdk_class_name", SdkPluginDemo.class.getName());
    }

    @After
    public void restoreChannel() throws Exception {
        SettingsStore.getInstance().put("plugin_sdk_class_name", null);
        channelManager.set(null, savedChannelManager);
        // Logging out keeps the login state from carrying into later tests.
        LoginChooser.getInstance().setLoggedIn(false);
        if (backend != null) {
            backend.stop();
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, idling the main looper and then sleeping 20 ms, about ten seconds
        // in all.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static AlertDialog showing(String title) throws InterruptedException {
        // Matches on the dialog title, since each channel step uses its own fixed title.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void loginAndPayThroughMainActivity() throws Exception {
        backend = BackendServer.launch();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Messages sent during activity setup are cleared, so only the login and pay replies are
        // checked.
        UnityPlayer.messages.clear();
        activity.showLogin("");
        showing("测试渠道登录").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming login must produce a Main.logingCallback message whose argument starts with
        // open-.
        await(() -> UnityPlayer.messages.stream().anyMatch(m -> m.startsWith("Main.logingCallback(open-")));

        Field lastPay = JointManager.class.getDeclaredField("lastPayTime");
        lastPay.setAccessible(true);
        lastPay.set(JointManager.getInstance(), 0L);
        activity.Purchase("6_月卡_x1_101");
        AlertDialog pay = showing("测试渠道支付");
        // The pay dialog shows the second field of the purchase string as the item and the first
        // field, 6, as the price 6.0.
        assertTrue(shadowOf(pay).getMessage().toString().endsWith("：月卡 6.0元"));
        pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> UnityPlayer.messages.contains("Main.payAndRechangeResult()"));
    }

    @Test
    public void backKeyCancelsAndOtherKeysPass() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SdkPluginDemo demo = new SdkPluginDemo();
        List<PluginResult> results = new ArrayList<>();
        Map<String, Object> order = new HashMap<>();
        // Each entry opens one of the three dialogs, whose title sits at the same index in titles.
        Runnable[] opens = {
                () -> demo.showLoginView(activity, null, results::add),
                () -> demo.changeAccount(activity, results::add),
                () -> demo.pay(activity, order, results::add)};
        String[] titles = {"测试渠道登录", "测试渠道切换账号", "测试渠道支付"};
        for (int i = 0; i < opens.length; i++) {
            opens[i].run();
            AlertDialog dialog = showing(titles[i]);
            // A key other than back is passed on and leaves the dialog open.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
            assertTrue(dialog.isShowing());
            // Back is consumed, closes the dialog and reports CANCEL once, so results grows by one
            // for each dialog.
            assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertFalse(dialog.isShowing());
            assertEquals(i + 1, results.size());
            assertEquals(ResultCode.CANCEL, results.get(i).getCode());
        }

        // The switch dialog's success answers SHIFT with the fixed test login URL.
        demo.changeAccount(activity, results::add);
        showing("测试渠道切换账号").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> results.size() == 4);
        assertEquals(ResultCode.SHIFT, results.get(3).getCode());
        assertTrue(((Map) results.get(3).getData()).get("login_oauth_url").toString().startsWith("sns/ChannelLogin?channel_id=1001&"));
    }
}
