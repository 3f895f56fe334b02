/*
 * Checks the plugin framework. LingdoPluginApi's helper methods deliver their result codes, and
 * PluginManager builds plugins from the "plugins" setting, finds them by name or by type, and
 * invokes their methods by name. The PluginManager singleton is cleared before and after its test,
 * so the plugin list written there is read and does not persist.
 */
package com.ixlavik.lingdo.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.robolectric.RuntimeEnvironment;

import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.plugin.interfaces.LingdoPluginApi;
import com.ixlavik.lingdo.plugin.interfaces.OnLoginListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginFrameworkTest {

    /**
     * Only this plugin implements OnLoginListener, so it alone matches a search for that type.
     */
    public static class EchoPlugin extends Plugin implements OnLoginListener {
        Activity loggedIn;

        public String echo(String text) {
            return "echo:" + text;
        }

        @Override
        public void onUserLoggedIn(Activity activity) {
            loggedIn = activity;
        }
    }

    public static class OtherPlugin extends Plugin {
    }

    @Test
    public void channelHelpersDeliverTheirCodes() {
        // CALLS_REAL_METHODS makes the mock run the interface's own method bodies.
        LingdoPluginApi api = Mockito.mock(LingdoPluginApi.class, Mockito.CALLS_REAL_METHODS);
        final List<PluginResult> results = new ArrayList<PluginResult>();
        PluginCallback callback = new PluginCallback() {
            public void onHandlePluginResult(PluginResult result) {
                results.add(result);
            }
        };
        HashMap<String, String> login = new HashMap<String, String>();
        login.put("uid", "7");
        api.switchLedouSdkSuccess(callback, login);
        api.logoutLedouSdk(callback);
        api.loginLedouSdkError(callback, "bad");
        api.payLedouSdkError(callback);
        // Passing a null callback adds nothing, so the five calls leave four results.
        api.payLedouSdkSuccess(null);

        assertEquals(4, results.size());
        // switch gives SHIFT with the same map, logout gives WAIT, a login error keeps its message
        // and a pay error gives CANCEL.
        assertEquals(PluginResult.ResultCode.SHIFT, results.get(0).getCode());
        assertSame(login, results.get(0).getData());
        assertEquals(PluginResult.ResultCode.WAIT, results.get(1).getCode());
        assertEquals("bad", results.get(2).getMessage());
        assertEquals(PluginResult.ResultCode.CANCEL, results.get(3).getCode());
    }

    @Test
    public void managerFindsPluginsByNameAndTypeAndInvokesByName() throws Exception {
        Field field = PluginManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        // The list has a space after a comma and a class that cannot be loaded.
        SettingsStore.getInstance(RuntimeEnvironment.getApplication())
                .put("plugins", "echo:" + EchoPlugin.class.getName() + ", other:" + OtherPlugin.class.getName()
                        + ",gone:no.such.Plugin");
        PluginManager manager = PluginManager.getInstance(null);

        Plugin echo = manager.getPlugin("echo");
        assertEquals("echo:hi", echo.invoke("echo", new Class[]{String.class}, new Object[]{"hi"}));
        // A method that does not exist gives null.
        assertNull(echo.invoke("missing", new Class[0], new Object[0]));
        // The class that cannot be loaded leaves no plugin under its name.
        assertNull(manager.getPlugin("gone"));
        assertEquals(1, manager.getPlugins(OnLoginListener.class).size());
        assertSame(echo, manager.getPlugins(OnLoginListener.class).get(0));
        assertEquals(2, manager.getPlugins(Plugin.class).size());
        // Cleared again, so later tests do not get these plugins.
        field.set(null, null);
    }
}
