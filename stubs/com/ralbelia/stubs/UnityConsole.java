// Stand-in for Unity: the start of the app. It launches the app under Robolectric (the manifest's
// application and launcher activity), with the backend stand-in running and DomainConfig's URLs
// pointed at it, then reads lines from standard input as Unity's calls on the activity:
//   <method> [args...]   a public method of the activity (int/boolean words parsed, the rest joined
//                        for the last String parameter; missing String arguments are "")
//   click <text>         clicks the button with that text on the showing dialog
//   back                 the back key (to the showing dialog, else to the activity)
//   host <step>          an Android lifecycle step: pause, resume, stop, restart, start, destroy,
//                        newIntent, saveInstanceState, activityResult
//   host network off|on  the device's Wi-Fi goes down or up (no mobile network), announced by
//                        the connectivity broadcast
//   baidu switch|expire|cancel|fail   host events of the Baidu stand-in
//   push <pushId> <title> <content>   the push stand-in sends a push to every client
//   set <key> <value>    puts an SDK setting for the next calls; plugin_sdk_class_name also drops
//                        the loaded channel, so the next call loads the one named
//   quit                 ends the console (so does the end of input)
// After each line it runs the main looper (and waits for background threads to settle), then prints
// what came to Unity, each log line of level INFO and up, each new toast, dialog and started activity.
package com.ralbelia.stubs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.ixlavik.lingdo.lib.config.DomainConfig;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.manager.login.ChannelManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public final class UnityConsole {

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                System.out.println("Unity: process ended");
            }
        });
        org.junit.runner.Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The console loop, run by Robolectric so the app has its Android host. */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35)
    public static class Session {
        private ActivityController<? extends Activity> controller;
        private Activity activity;
        private int logsSeen;
        private int toastsSeen;
        private int dialogsSeen;
        private int unitySeen;
        private PushServer push;

        @Test
        public void console() throws Exception {
            // the device's external storage is mounted, as on a phone
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            BackendServer backend = BackendServer.launch();
            System.out.println("Unity: backend stand-in at " + backend.baseUrl());
            push = new PushServer();
            System.out.println("Unity: push stand-in at " + (DomainConfig.pushUrl = push.open()));
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            controller = Robolectric.buildActivity(launcher, launch).setup();
            activity = controller.get();
            settle();
            System.out.println("Unity: " + launcher.getSimpleName() + " started; type calls, e.g. showLogin, Purchase 6_月卡_x1_101, quit");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
                String[] words = line.trim().split("\\s+");
                if (words[0].isEmpty()) {
                    continue;
                }
                try {
                    run(words);
                } catch (InvocationTargetException e) {
                    System.out.println("Unity: " + line.trim() + " threw " + e.getCause());
                }
                settle();
            }
            backend.stop();
            push.stop(1000);
        }

        private void run(String[] words) throws Exception {
            String rest = join(words, 1);
            if (words[0].equals("click")) {
                Dialog dialog = showingDialog();
                TextView button = dialog == null ? null : find(dialog.getWindow().getDecorView(), rest);
                if (button == null) {
                    System.out.println("Unity: no button \"" + rest + "\" showing");
                } else {
                    button.performClick();
                }
            } else if (words[0].equals("back")) {
                back();
            } else if (words[0].equals("host") && words.length == 3 && words[1].equals("network")) {
                network(words[2].equals("on"));
            } else if (words[0].equals("host") && words.length == 2) {
                host(words[1]);
            } else if (words[0].equals("push") && words.length == 4) {
                push.push(words[1], "", "", new org.json.JSONObject().put("title", words[2]).put("content", words[3]).toString());
            } else if (words[0].equals("baidu") && words.length == 2) {
                baidu(words[1]);
            } else if (words[0].equals("set") && words.length > 2) {
                SettingsStore.getInstance().put(words[1], join(words, 2));
                if (words[1].equals("plugin_sdk_class_name")) {
                    Field channel = ChannelManager.class.getDeclaredField("instance");
                    channel.setAccessible(true);
                    channel.set(null, null);
                }
            } else {
                call(words);
            }
        }

        private void call(String[] words) throws Exception {
            String[] argWords = Arrays.copyOfRange(words, 1, words.length);
            Method method = null;
            Object[] args = null;
            for (Method m : activity.getClass().getMethods()) {
                Object[] bound = m.getName().equals(words[0]) ? bind(m.getParameterTypes(), argWords) : null;
                if (bound != null && (method == null || m.getParameterTypes().length == argWords.length)) {
                    method = m;
                    args = bound;
                }
            }
            if (method == null) {
                System.out.println("Unity: no public method " + words[0] + " takes " + Arrays.toString(argWords));
                return;
            }
            // Here the activity method runs on the test's main thread, which is also the main
            // looper's thread. In Unity, calls from C# run on Unity's own thread, not Android's UI
            // thread. So code that touches views without posting to the UI thread can pass here
            // but fail on a device.
            Object value = method.invoke(activity, args);
            report();
            if (method.getReturnType() != void.class) {
                System.out.println("Unity: " + words[0] + " returned " + value);
            }
        }

        private static Object[] bind(Class<?>[] types, String[] words) {
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (types[i] == String.class) {
                    args[i] = i == types.length - 1 ? join(words, i) : (i < words.length ? words[i] : "");
                } else if (i >= words.length) {
                    return null;
                } else if (types[i] == int.class && words[i].matches("-?\\d+")) {
                    args[i] = Integer.parseInt(words[i]);
                } else if (types[i] == boolean.class && words[i].matches("true|false")) {
                    args[i] = Boolean.parseBoolean(words[i]);
                } else {
                    return null;
                }
            }
            boolean takesRest = types.length > 0 && types[types.length - 1] == String.class;
            return takesRest || words.length <= types.length ? args : null;
        }

        private static String join(String[] words, int from) {
            return from < words.length ? String.join(" ", Arrays.copyOfRange(words, from, words.length)) : "";
        }

        private void back() {
            KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
            Dialog dialog = showingDialog();
            if (dialog != null) {
                dialog.dispatchKeyEvent(down);
                if (dialog.isShowing()) {
                    dialog.dispatchKeyEvent(up);
                }
            } else {
                activity.dispatchKeyEvent(down);
                activity.dispatchKeyEvent(up);
            }
        }

        private void host(String step) throws Exception {
            if (step.equals("newIntent")) {
                controller.newIntent(new Intent());
            } else if (step.equals("saveInstanceState")) {
                controller.saveInstanceState(new Bundle());
            } else if (step.equals("activityResult")) {
                Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                result.setAccessible(true);
                // Calls onActivityResult directly, always with request code 1, RESULT_OK and an
                // empty Intent, whatever the app asked for. On Android, the request code is the
                // one the app passed to startActivityForResult, and the result and data come from
                // the activity it started. Fragments also hear of it there, because Android
                // delivers the result through the activity's own dispatch.
                result.invoke(activity, 1, Activity.RESULT_OK, new Intent());
            } else {
                ActivityController.class.getMethod(step).invoke(controller);
            }
        }

        private void network(boolean on) {
            ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on);
            shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
            shadowOf(manager).setActiveNetworkInfo(wifi);
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        private void baidu(String event) {
            boolean heard = true;
            if (event.equals("switch")) {
                heard = BDGameSDK.fireSwitchAccount();
            } else if (event.equals("expire")) {
                heard = BDGameSDK.fireSessionInvalid();
            } else if (event.equals("cancel")) {
                BDGameSDK.cancelNextLogin();
            } else if (event.equals("fail")) {
                BDGameSDK.failNextLogin();
            } else {
                System.out.println("Unity: baidu switch|expire|cancel|fail");
            }
            if (!heard) {
                System.out.println("Unity: no Baidu listener for " + event + " (log in first)");
            }
        }

        /** Runs the main looper until nothing new has happened for a while (background threads included). */
        private void settle() throws Exception {
            long end = System.currentTimeMillis() + 5000;
            int quiet = 0;
            while (quiet < 6 && System.currentTimeMillis() < end) {
                // Android runs the services the app starts.
                for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
                    Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
                // idleFor moves Robolectric's simulated clock forward by 50 ms and runs what falls
                // due. Posted delays therefore pass here in simulated time, not in the real time
                // they would take on a device.
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                quiet = report() ? 0 : quiet + 1;
                Thread.sleep(50);
            }
        }

        private boolean report() {
            boolean news = false;
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            for (; logsSeen < logs.size(); logsSeen++) {
                ShadowLog.LogItem item = logs.get(logsSeen);
                if (item.type >= Log.INFO && !item.tag.matches("WindowOnBackDispatcher|OverlayConfig")) {
                    System.out.println("log " + "VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg
                            + (item.throwable == null ? "" : " " + item.throwable));
                }
                news = true;
            }
            if (ShadowToast.shownToastCount() > toastsSeen) {
                toastsSeen = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                news = true;
            }
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
                Dialog dialog = dialogs.get(dialogsSeen);
                StringBuilder text = new StringBuilder("dialog:");
                texts(dialog.getWindow().getDecorView(), text);
                System.out.println(text + (dialog.isShowing() ? "" : " (closed)"));
                news = true;
            }
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; news = true) {
                System.out.println("activity started: " + started);
            }
            int unity = UnityPlayer.messages.size();
            news |= unity != unitySeen;
            unitySeen = unity;
            return news;
        }

        private Dialog showingDialog() {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                if (dialogs.get(i).isShowing()) {
                    return dialogs.get(i);
                }
            }
            return null;
        }

        /** The visible texts of a view tree; clickable ones as [text]. */
        private static void texts(View view, StringBuilder out) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                String text = ((TextView) view).getText().toString();
                out.append(' ').append(view.isClickable() ? "[" + text + "]" : text);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }

        private static TextView find(View view, String text) {
            if (view.getVisibility() != View.VISIBLE) {
                return null;
            }
            if (view instanceof TextView && view.isClickable() && ((TextView) view).getText().toString().equals(text)) {
                return (TextView) view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    TextView found = find(((ViewGroup) view).getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }
}
