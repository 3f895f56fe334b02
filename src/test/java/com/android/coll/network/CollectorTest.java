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
import com.ixlavik.lingdo.lib.config.DomainConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CollectorTest {
    private HttpServer server;
    private final BlockingQueue<String> uploads = new ArrayBlockingQueue<>(10);
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/coll/upload", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            uploads.add(exchange.getRequestURI().getQuery() + " " + body);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        DomainConfig.feedUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        Collector.instance = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AppColl().start(activity);
        Thread.sleep(5);
    }

    @After
    public void tearDown() {
        server.stop(0);
        Collector.instance = null;
    }

    private int networkChange() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        int fix = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (Collector.UPLOAD_ACTION.equals(intent.getAction()) && "fix".equals(intent.getStringExtra("from")))
                fix++;
        }
        return fix;
    }

    @Test
    public void networkChangeInWindowUploadsLogOnce() throws Exception {
        assertEquals(1, networkChange());
        String upload = uploads.poll(10, TimeUnit.SECONDS);
        assertTrue(upload, upload.startsWith("from=fix ") && upload.contains(app.getPackageName()));
        // upTime is cleared: a later change sends nothing more
        assertEquals(1, networkChange());
        assertEquals(null, uploads.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void nothingSentOutsideWindowOrWithoutNetwork() throws Exception {
        Collector.instance.endTime = System.currentTimeMillis();
        assertEquals(0, networkChange());
        Collector.instance.endTime = System.currentTimeMillis() + 3600000L;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(0, networkChange());
        assertEquals(null, uploads.poll(300, TimeUnit.MILLISECONDS));
    }
}
