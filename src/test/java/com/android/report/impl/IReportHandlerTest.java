/*
 * Tests the report handler end to end. An in-process HTTP server records each request as method,
 * URI, X-Game header and body. Connectivity is toggled by setting the Robolectric wifi state and
 * broadcasting CONNECTIVITY_ACTION. A report is JSON giving method, url, headers and params. When
 * offline, or when the send fails, it is kept as a row in report.db, which urls() reads directly,
 * and a later reconnect resends it. The tests cover an immediate send, offline storage, retry
 * after server errors and dropping invalid reports.
 */
package com.android.report.impl;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The report queue against a local server, with connectivity switched by broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class IReportHandlerTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private final IReportHandler handler = new IReportHandler();
    private final BlockingQueue<String> arrived = new LinkedBlockingQueue<>();
    /**
     * The response code the server returns; volatile because the server thread reads it while the
     * test thread changes it.
     */
    private volatile int status = 200;
    private HttpServer server;
    private String url, report;

    @Before
    public void setUp() throws Exception
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            arrived.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                + ex.getRequestHeaders().getFirst("X-Game") + " " + new String(ex.getRequestBody().readAllBytes(), UTF_8));
            // A length of -1 sends no response body.
            ex.sendResponseHeaders(status, -1);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/r";
        // The report posts a=1 with the header X-Game: cqb to the server's /r path, so a delivered
        // report is logged as "POST /r cqb a=1".
        report = "{\"method\":\"POST\",\"url\":\"" + url + "\",\"http_request_head\":{\"X-Game\":\"cqb\"},"
            + "\"http_request_params\":\"a=1\"}";
        handler.register(context);
        // Every test starts offline, so a submit is stored rather than sent until connect(true).
        connect(false);
    }

    @After
    public void tearDown()
    {
        handler.release();
        server.stop(0);
        // Quits the handler's database thread, found by its name, so it does not outlive the test.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof HandlerThread && "db_operate_thread".equals(t.getName()))
                ((HandlerThread)t).quit();
    }

    @Test
    public void connectedReportArrivesAtOnce() throws Exception
    {
        connect(true);
        handler.submit(report);
        assertEquals("POST /r cqb a=1", arrived.poll(5, TimeUnit.SECONDS));
        assertTrue(urls().isEmpty());
    }

    @Test
    public void offlineReportIsStoredEncryptedAndSentOnReconnect() throws Exception
    {
        handler.submit(report);
        List<String> rows = urls();
        assertEquals(1, rows.size());
        // The stored url must differ from the real one and must not contain the host, so the row
        // does not hold the address in plain form.
        assertNotEquals(url, rows.get(0));
        assertFalse(rows.get(0).contains("127.0.0.1"));
        // Nothing may reach the server while offline.
        assertNull(arrived.poll(200, TimeUnit.MILLISECONDS));

        connect(true);
        assertEquals("POST /r cqb a=1", arrived.poll(5, TimeUnit.SECONDS));
        await(() -> urls().isEmpty());
    }

    @Test
    public void failingServerKeepsRowUntilALaterReconnectSends() throws Exception
    {
        status = 500;
        connect(true);
        handler.submit(report);
        assertNotNull(arrived.poll(5, TimeUnit.SECONDS));
        // A 500 reply while connected leaves the report stored for later.
        await(() -> urls().size() == 1); // failed while connected: stored

        // Going offline and then online again triggers a resend of the stored row.
        connect(false);
        connect(true);
        assertNotNull(arrived.poll(5, TimeUnit.SECONDS));
        // Waits until the handler has finished the resend before checking that the failed attempt
        // left the row in place.
        await(() -> handler.pendingReports.isEmpty() && !handler.sending);
        assertEquals(1, urls().size()); // failed resend: row stays

        status = 200;
        connect(false);
        connect(true);
        assertEquals("POST /r cqb a=1", arrived.poll(5, TimeUnit.SECONDS));
        await(() -> urls().isEmpty());
    }

    @Test
    public void invalidReportIsDropped() throws Exception
    {
        handler.submit("{not json");
        // A report with only a url, and one with only a method, are dropped without a row, like
        // unparsable text.
        handler.submit("{\"url\":\"" + url + "\"}");
        handler.submit("{\"method\":\"GET\"}");
        assertTrue(urls().isEmpty());
        connect(true);
        handler.submit("{not json");
        // Online, malformed input must not reach the server either.
        assertNull(arrived.poll(300, TimeUnit.MILLISECONDS));
    }

    private void connect(boolean on)
    {
        ShadowConnectivityManager cm = shadowOf(context.getSystemService(ConnectivityManager.class));
        // Wifi is set connected or disconnected and mobile is cleared, so the wifi state alone
        // decides what the handler sees.
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
            on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** url column of every stored row */
    private List<String> urls()
    {
        List<String> urls = new ArrayList<>();
        File file = context.getDatabasePath("report.db");
        if (!file.exists())
            return urls;
        // Opened read-only, so reading does not change the handler's database.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT url FROM report_data_table", null))
        {
            while (c.moveToNext())
                urls.add(c.getString(0));
        }
        catch (SQLiteException e) // table not yet created
        {
        }
        return urls;
    }

    private static void await(BooleanSupplier done) throws InterruptedException
    {
        // Checks up to 250 times, 20 ms apart, about five seconds, then asserts the condition one
        // last time.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++)
            Thread.sleep(20);
        assertTrue(done.getAsBoolean());
    }
}
