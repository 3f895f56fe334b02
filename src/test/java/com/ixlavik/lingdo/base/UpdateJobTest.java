/*
 * Runs the update flow against a local backend whose update routes the tests configure. It covers
 * version checks, the update, forced update and install dialogs, the package download and install
 * intent, retry after a failed download, the daily check limit, the saved init config and plugin
 * API calls. setUp clears the SettingsStore, PluginManager and BasePlugin singletons by
 * reflection. It then loads the base plugin and registers a fresh Activity with ActivityHolder for
 * dialogs to attach to. Background work is awaited by polling while the main looper is idled, and
 * dialogs are found by their message text from the plugin's strings.
 */
package com.ixlavik.lingdo.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.google.gson.Gson;
import com.ixlavik.lingdo.base.bean.UpdateInfo;
import com.ixlavik.lingdo.lib.config.InitConfig;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.plugin.ActivityHolder;
import com.ixlavik.lingdo.plugin.PluginManager;
import com.ixlavik.lingdo.plugin.PluginResult;
import com.ralbelia.cqb.MainActivity;
import com.ralbelia.stubs.BackendServer;
import com.ralbelia.stubs.UpdateRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {

    private final BackendServer server = new BackendServer();
    private UpdateRoutes backend;
    private Application app;
    private Activity activity;
    private BasePlugin plugin;

    @Before
    public void setUp() throws Exception {
        server.start();
        server.point();
        backend = UpdateRoutes.register(server);
        // Reset before the first getInstance call, so this test builds its own settings and
        // plugins.
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
        SettingsStore.getInstance(app);
        plugin = (BasePlugin) PluginManager.getInstance(app).getPlugin("base");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityHolder.setActivity(activity);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        resetSingletons();
    }

    /** The start fills the settings store and plugins: no test sees another's. */
    private static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{SettingsStore.class, PluginManager.class, BasePlugin.class}) {
            // Each of the three classes holds its singleton in a static field named instance,
            // which is set to null here.
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        boolean met = false;
        // Polls up to 500 times, 10 ms apart, about five seconds, and idles the main looper each
        // round so posted UI work such as dialogs can run.
        for (int i = 0; i < 500 && !(met = condition.getAsBoolean()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(met);
    }

    private static AlertDialog awaitDialog(String message) throws InterruptedException {
        await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The message is compared as text, so a dialog only counts once it is showing with
            // exactly the expected string.
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent awaitStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        // Each call takes the next started-activity intent from the queue, so a later call sees a
        // different one.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    private long requests(String pathEnd) {
        return server.requests.stream().filter(r -> r.path.endsWith(pathEnd)).count();
    }

    @Test
    public void newerVersionOffersDownloadThatFetchesThePackageAndPromptsInstall() throws Exception {
        // The backend offers version 2, and the check request is expected to send internal_version
        // 1, so an update is offered.
        backend.latestVersion = 2;
        Robolectric.buildActivity(MainActivity.class).setup();

        AlertDialog dialog = awaitDialog(plugin.getString("update_msg"));
        assertTrue(server.requests.stream().anyMatch(r -> "1".equals(r.params.get("internal_version"))));
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        Intent install = awaitStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The file at the install intent's path must hold exactly what the backend served for
        // /apk/cqb-2.apk.
        assertEquals("apk /apk/cqb-2.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void installUpdateDownloadsFirstAndADownloadedPackageIsOfferedAgain() throws Exception {
        backend.latestVersion = 3;
        // With install set, the install prompt is expected instead of the update prompt.
        backend.install = true;
        new UpdateChecker(plugin).checkUpdate(new UpdateCallback(plugin));
        AlertDialog prompt = awaitDialog(plugin.getString("install_msg"));
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        assertTrue(awaitStarted().getData().getPath().endsWith("cqb-3.apk"));

        prompt.dismiss();
        // Setting game_type to 1 lets the second check run at once despite the daily limit, as the
        // daily-limit test also shows.
        SettingsStore.getInstance().put("game_type", "1");
        new UpdateChecker(plugin).checkUpdate(new UpdateCallback(plugin));
        awaitDialog(plugin.getString("install_msg"));
        // The second offer uses the package already downloaded, so the apk is fetched only once.
        assertEquals(1, requests(".apk"));
    }

    @Test
    public void forcedUpdateExitEndsTheGameAndUnforcedCancelLetsThePlayerGoOn() throws Exception {
        UpdateInfo info = new UpdateInfo();
        info.url = server.baseUrl() + "apk/cqb-5.apk";
        info.is_force = true;
        new UpdateCallback(plugin).onUpdateAvailable(info);
        AlertDialog forced = awaitDialog(plugin.getString("update_force_msg"));
        // A forced update's negative button reads EXIT.
        assertEquals(plugin.getString("EXIT"), forced.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // A security manager turns System.exit into an exception, so the test survives the exit
        // call and can read its status.
        System.setSecurityManager(new SecurityManager() {
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // All other permissions are allowed, so setting and clearing the manager still works.
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            click(forced, DialogInterface.BUTTON_NEGATIVE);
            fail("the process did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Always removed, even when the click did not exit, so later tests run without it.
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
        // The finished activity is replaced so the unforced dialog has a live one to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityHolder.setActivity(activity);

        info.is_force = false;
        new UpdateCallback(plugin).onUpdateAvailable(info);
        AlertDialog optional = awaitDialog(plugin.getString("update_msg"));
        click(optional, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(optional.isShowing());
        // Cancelling an optional update only closes the dialog; the activity keeps running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedDownloadOffersRetryThatFetchesAgain() throws Exception {
        UpdateInfo info = new UpdateInfo();
        // The backend has no such path, so the download fails and the retry dialog appears.
        info.url = server.baseUrl() + "missing/cqb-6.bin";
        info.is_install = true;
        new UpdateCallback(plugin).onUpdateAvailable(info);
        click(awaitDialog(plugin.getString("download_failed")), DialogInterface.BUTTON_POSITIVE);
        // The retry must make a second request, which fails again and shows the dialog once more.
        await(() -> requests("cqb-6.bin") == 2);
        awaitDialog(plugin.getString("download_failed"));
    }

    @Test
    public void updateIsCheckedOnceADayUnlessGameTypeIsOne() throws Exception {
        new UpdateChecker(plugin).checkUpdate(null);
        // The first check records its time in the IdsLingdo preferences. The second check is then
        // skipped, and the third runs only because game_type is 1, which gives two requests.
        await(() -> app.getSharedPreferences("IdsLingdo", 0).contains("last_check_update_time"));
        new UpdateChecker(plugin).checkUpdate(null);
        SettingsStore.getInstance().put("game_type", "1");
        new UpdateChecker(plugin).checkUpdate(null);
        await(() -> requests("version/checkupdate") == 2);
    }

    @Test
    public void initConfigWithNeedDownloadShowsItsDialogAndSavesTheConfigEncrypted() throws Exception {
        backend.needDownload = true;
        backend.downloadUrl = server.baseUrl() + "apk/cqb-9.apk";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog dialog = awaitDialog(plugin.getString("dialog_initconfig_msg"));
        File saved = new File(app.getFilesDir(), "server_config.data");
        String text = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
        // The saved file is encrypted text; decrypting it with the manager's cipher and parsing it
        // as InitConfig must give the backend's values.
        InitConfig config = new Gson().fromJson(InitConfigManager.configCipher.decrypt(text), InitConfig.class);
        assertTrue(config.needDownload);
        assertEquals(backend.downloadUrl, config.downloadUrl);

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Confirming opens the download URL as the intent's data.
        assertEquals(backend.downloadUrl, awaitStarted().getDataString());
        click(awaitDialog(plugin.getString("dialog_initconfig_msg_2")), DialogInterface.BUTTON_POSITIVE);
        // Confirming the second dialog requests removal of the app and then kills the process.
        assertEquals(Intent.ACTION_DELETE, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void requestApiReachesItsCallback() throws Exception {
        server.route("game/echo", r -> new BackendServer.Response(200, "{\"v\":\"" + r.params.get("v") + "\"}"));
        List<PluginResult> results = new CopyOnWriteArrayList<>();
        HashMap<String, Object> params = new HashMap<>();
        params.put("v", "7");
        plugin.requestApi("GET", server.baseUrl() + "game/echo", false, params, results::add);
        // game/none is unrouted, so this call must report an error. The two results may arrive in
        // either order, so they are told apart by their code.
        plugin.requestApi("GET", server.baseUrl() + "game/none", false, params, results::add);
        await(() -> results.size() == 2);
        PluginResult ok = results.get(0).getCode() == PluginResult.ResultCode.OK ? results.get(0) : results.get(1);
        PluginResult error = ok == results.get(0) ? results.get(1) : results.get(0);
        assertEquals("{\"v\":\"7\"}", ok.getData());
        assertEquals(PluginResult.ResultCode.ERROR, error.getCode());
    }
}
