/*
 * Checks against a local backend that a connectivity broadcast makes the collector send its log
 * upload once, inside its time window and with a network, and then delete the log. setUp resets
 * the Collector singleton and starts the collector on a fresh Activity. networkChange fires the
 * broadcast, drains the main looper and counts every upload intent tagged from=fix broadcast so
 * far.
 */
package com.android.coll.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.ixlavik.lingdo.appcoll.AppColl;
import com.ralbelia.stubs.BackendServer;
import com.ralbelia.stubs.TrackRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CollectorTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TrackRoutes.register(new BackendServer());
        server.start();
        server.point();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // Cleared so that a leftover instance from an earlier test is not reused.
        Collector.instance = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AppColl().start(activity);
        Thread.sleep(5);
    }

    @After
    public void tearDown() {
        server.stop();
        Collector.instance = null;
    }

    private int networkChange() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast to receivers before the intents are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        int fix = 0;
        // Counts every broadcast since the test began, not just this call's, so a second call that
        // still returns 1 means no new upload intent was sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (Collector.UPLOAD_ACTION.equals(intent.getAction()) && "fix".equals(intent.getStringExtra("from")))
                fix++;
        }
        return fix;
    }

    @Test
    public void networkChangeInWindowUploadsLogOnce() throws Exception {
        assertEquals(1, networkChange());
        // Polls up to 100 times, 100 ms apart, about ten seconds, for the upload request to
        // arrive.
        for (int i = 0; i < 100 && server.requests.isEmpty(); i++)
            Thread.sleep(100);
        BackendServer.Request upload = server.requests.get(0);
        assertTrue(upload.path.endsWith("coll/upload") && "fix".equals(upload.params.get("from"))
                && upload.body.contains(app.getPackageName()));
        for (int i = 0; i < 50 && Collector.instance.logFile.exists(); i++)
            Thread.sleep(100);
        assertTrue("uploaded log deleted", !Collector.instance.logFile.exists());
        // upTime is cleared: a later change sends nothing more
        assertEquals(1, networkChange());
        Thread.sleep(300);
        assertEquals(1, server.requests.size());
    }

    @Test
    public void nothingSentOutsideWindowOrWithoutNetwork() throws Exception {
        // An end time of now puts the broadcast outside the window, so no upload intent is
        // expected.
        Collector.instance.endTime = System.currentTimeMillis();
        assertEquals(0, networkChange());
        Collector.instance.endTime = System.currentTimeMillis() + 3600000L;
        // Back inside a one-hour window but with no active network, nothing may be sent either.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(0, networkChange());
        Thread.sleep(300);
        assertTrue(server.requests.isEmpty());
    }
}
