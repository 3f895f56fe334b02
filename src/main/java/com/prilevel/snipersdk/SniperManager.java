/*
 * Keeps one WebSocket link to a push server per process and relays push events between that server
 * and the locally registered apps. start loads app records from AppDao and counters from shared
 * preferences, connects, and then schedules a 30-second task that reconnects and resends stored
 * events. Binary frames are parsed into PushMessage objects. Push messages become one broadcast
 * per channel plus an Arrive reply; Arrive, Display and Click are recorded in PushStore; Join
 * triggers sendJoin; and ServFail clears the counters. The start thread, the scheduler and the
 * socket callbacks share these fields without locks.
 */
package com.prilevel.snipersdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.prilevel.snipersdk.db.AppDao;
import com.prilevel.snipersdk.db.PushStore;
import com.prilevel.snipersdk.model.AppInfo;
import com.prilevel.snipersdk.model.PushMessage;
import com.prilevel.snipersdk.model.PushRecord;
import com.prilevel.snipersdk.utils.DeviceInfo;
import com.prilevel.snipersdk.utils.SystemUtil;
import com.prilevel.snipersdk.websocket.WebSocketConnection;
import com.prilevel.snipersdk.websocket.client.SocketClient;
import com.prilevel.snipersdk.websocket.framing.FrameData;
import com.prilevel.snipersdk.websocket.handshake.HandshakeData;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class SniperManager
{
    private static SniperManager instance = null;
    /**
     * A two-thread scheduler shared by the whole class; within this class only startReconnectTask
     * uses it.
     */
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);
    private Activity activity;
    private AppDao appDao;
    /**
     * Loaded from the "sniper" preferences and reported in a ServFail message each time the socket
     * opens; both are reset to zero when the server sends ServFail.
     */
    private int normalCount;
    private int abNormalCount;
    private String clientId;
    private Context context;
    private String deviceModel;
    /**
     * Counts reconnect-task runs that found no stored events. Once it reaches 5, the task stops
     * querying PushStore, and setRetryCount can change it.
     */
    private int retryCount;
    /**
     * channels, gameIds, gameVersions and playerIds are parallel lists filled by loadApps, with
     * one entry per installed app record at the same index.
     */
    private List<String> channels = new ArrayList();
    private List<String> gameIds = new ArrayList();
    /**
     * Created by start; while it is null, appendLog keeps nothing.
     */
    private StringBuffer logBuffer;
    private TextView logView;
    /**
     * Set when the socket opens, on each ping and on each binary frame; the reconnect task
     * compares it against a three-minute limit.
     */
    private long lastActiveTime;
    private PushStore pushStore;
    /**
     * Overwritten by every Push, Arrive, Display or Click message that is handled.
     */
    private String pushId;
    private List<String> gameVersions = new ArrayList();
    private List<String> playerIds = new ArrayList();
    private SharedPreferences preferences;

    private String systemVersion;
    private SocketClient webSocket;
    private String serverUrl;

    private SniperManager(Context context)
    {
        this.retryCount = 0;
        this.deviceModel = SystemUtil.getDeviceBrand() + " " + SystemUtil.getSystemModel();
        this.systemVersion = SystemUtil.getSystemVersion();
        this.context = context;
    }

    /**
     * Only the context from the first call is kept; later calls ignore their argument and return
     * the same object.
     */
    public static SniperManager getInstance(Context context)
    {
        if (instance == null)
            synchronized (SniperManager.class)
            {
                if (instance == null)
                    instance = new SniperManager(context);
            }
        return instance;
    }

    private void recordEvent(PushMessage.PushEventType eventType, String pushId, String channel)
    {
        // The store is created on first use, so events can be recorded even before start's thread
        // has created it.
        if (this.pushStore == null)
        {
            this.pushStore = new PushStore(this.context);
        }
        this.pushStore.recordEvent(eventType, pushId, channel);
    }


    // gives the client a TLS socket for wss connections
    private static void setupSsl(SocketClient client)
            throws IOException, KeyManagementException, NoSuchAlgorithmException
    {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Passing null key and trust managers makes init use the platform's default managers.
        sslContext.init(null, null, new SecureRandom());
        // createSocket() with no arguments returns an unconnected socket, which the client
        // connects later in connect.
        client.setSocket(sslContext.getSocketFactory().createSocket());
    }

    /**
     * Param layout: [0] pushId, [1] game id, [3] target ids, [4] a JSON object with content,
     * paramext, title and pic. A message with fewer than five params is ignored.
     */
    private void handlePush(PushMessage message)
            throws Throwable
    {
        String[] data = message.getParams();
        log("get push");
        if (data.length < 5)
        {
            return;
        }
        this.pushId = message.getParams()[0];
        String gameId = message.getParams()[1];
        log("pushId = " + this.pushId + "  " + this.channels.toString());
        String targetPlayerIds = message.getParams()[3];
        String pubInfo = message.getParams()[4];
        // Copying channels into a set means a channel shared by two apps is handled only once.
        Set<String> chSet = new HashSet(this.channels);
        Iterator<String> channelIterator = chSet.iterator();
        String channel;
        while (channelIterator.hasNext())
        {
            channel = channelIterator.next();
            // With a non-empty target string, a channel is skipped unless it appears inside that
            // string as a substring; for example, targets "a1,b2" and channel "b2" pass the check.
            // An empty target string reaches every channel.
            if (!TextUtils.isEmpty(targetPlayerIds))
            {
                if (!targetPlayerIds.contains(channel))
                {
                    continue;
                }
            }
            try
            {
                // A count of zero means no event is stored yet for this pushId and channel. Once
                // saveEvent below stores the Arrive event, a repeat of the same push is not
                // broadcast again.
                if (this.pushStore.queryCount(this.pushId, channel) == 0)
                {
                    JSONObject pubInfoObject = new JSONObject(pubInfo);
                    String content = pubInfoObject.optString("content", "");
                    String paramext = pubInfoObject.optString("paramext", "");
                    String title = pubInfoObject.optString("title", "");
                    JSONArray pictures = pubInfoObject.optJSONArray("pic");
                    Intent intent = new Intent();
                    // The picture is forwarded as "pic1" only when the pic array has exactly one
                    // element; an array with zero or several pictures adds no extra.
                    if ((pictures != null) && (pictures.length() == 1))
                        intent.putExtra("pic1", pictures.get(0).toString());
                    log("content=" + content + " channel=" + channel);
                    intent.putExtra("content", content);
                    intent.putExtra("paramext", paramext);
                    intent.putExtra("title", title);
                    intent.putExtra("gameId", gameId);
                    intent.putExtra("channel", channel);
                    intent.putExtra("pushId", this.pushId);
                    intent.putExtra("key", "sniper");
                    // The action ends in this app's package name, so the broadcast is addressed by
                    // action to this package.
                    intent.setAction("com.prilevel.get_message.action." + this.context.getPackageName());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    this.context.sendBroadcast(intent);
                    // The Arrive event is stored locally and also sent to the server, with the
                    // channel appended as an extra param.
                    saveEvent(this.pushId, PushMessage.PushEventType.Arrive, channel);
                    instance.send(message.withType(PushMessage.PushEventType.Arrive, 1).addParam(channel));
                }
            } catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
    }

    private boolean isAppInstalled(String packageName)
    {
        try
        {
            // For an unknown package, getPackageInfo throws, so the catch path both returns false
            // and deletes that package's record through appDao.
            if (this.context.getPackageManager().getPackageInfo(packageName, 0) != null)
            {
                return true;
            }
        } catch (Throwable e)
        {
            e.printStackTrace();
            this.appDao.delete(packageName);
        }
        return false;
    }

    private void appendLog(String text)
    {
        if (this.logBuffer != null)
        {
            this.logBuffer.append(text).append("\n");
            // The TextView is refreshed on the UI thread, and only when both logView and activity
            // are set.
            if ((this.logView != null) && (this.activity != null))
            {
                this.activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        SniperManager.this.logView.setText(SniperManager.this.logBuffer);
                    }
                });
            }
        }
    }

    private void startReconnectTask()
    {
        try
        {
            // The task runs at once and then 30 seconds after each run ends. Without a network it
            // does nothing. Otherwise it reconnects when the socket is missing or closed, or when
            // lastActiveTime is more than 180000 ms old; for example, a last frame at t=0 and a
            // run at t=181 s trigger a reconnect.
            scheduler.scheduleWithFixedDelay(new Runnable()
            {
                public void run()
                {
                    if (!DeviceInfo.isNetworkAvailable(SniperManager.this.context))
                    {
                        SniperManager.this.log("network error");
                        return;
                    }
                    if (SniperManager.this.webSocket == null || SniperManager.this.webSocket.isClosed())
                    {
                        SniperManager.this.log("start reConnect 1");
                        SniperManager.this.connect();
                    // reconnect when nothing was received for three minutes
                    } else if (System.currentTimeMillis() - SniperManager.this.lastActiveTime > 180000L)
                    {
                        SniperManager.this.log("start reConnect 2");
                        SniperManager.this.connect();
                    }
                    if (SniperManager.this.webSocket != null && SniperManager.this.webSocket.getReadyState() == WebSocketConnection.ReadyState.OPEN)
                    {
                        // While the socket is open and retryCount is below 5, every stored
                        // PushRecord is sent again on each run. A run that finds an empty store
                        // adds one to the count.
                        if (SniperManager.this.retryCount < 5)
                        {
                            SniperManager.this.log("reSend push info");
                            List<PushRecord> pushRecords = SniperManager.this.pushStore.queryAll();
                            if (pushRecords.size() == 0)
                            {
                                SniperManager.this.retryCount += 1;
                            } else
                            {
                                Iterator<PushRecord> it = pushRecords.iterator();
                                while (it.hasNext())
                                {
                                    PushRecord record = it.next();
                                    PushMessage message = new PushMessage(PushMessage.PushEventType.valueOf(record.getType()), record.getPushId(), record.getChannel());
                                    SniperManager.this.send(message);
                                }
                            }
                        }
                    }

                }
            }, 0L, 30L, TimeUnit.SECONDS);
            // With a zero timeout, awaitTermination returns immediately, so this method does not
            // block its caller.
            scheduler.awaitTermination(0L, TimeUnit.SECONDS);
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    private void loadCounters()
    {
        try
        {
            this.preferences = this.context.getSharedPreferences("sniper", Context.MODE_PRIVATE);
            this.normalCount = this.preferences.getInt("normalCount", 0);
            this.abNormalCount = this.preferences.getInt("abNormalCount", 0);
            // isNormal defaults to 2, which changes neither counter; 1 adds one to normalCount and
            // 0 adds one to abNormalCount. The incremented values stay in memory and are not
            // written back here.
            int isNormal = this.preferences.getInt("isNormal", 2);
            if (isNormal == 1)
            {
                this.normalCount += 1;
            } else if (isNormal == 0)
            {
                this.abNormalCount +=1;
            }
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    private void connect()
    {
        try
        {
            log("init client id=" + this.clientId);
            // The previous client is closed before a new one is built, so a reconnect replaces the
            // old connection rather than adding another.
            if (this.webSocket != null)
                this.webSocket.close();

            URI uri = new URI(serverUrl + "/websocket?id=" + this.clientId);
            this.webSocket = new SocketClient(uri)
            {
                @Override
                public void onWebsocketPing(WebSocketConnection conn, FrameData frame)
                {
                    SniperManager.this.log("Ping");
                    super.onWebsocketPing(conn, frame);
                    SniperManager.this.lastActiveTime = System.currentTimeMillis();
                }

                @Override
                public void onClose(int code, String reason, boolean remote)
                {
                    SniperManager.this.log("connect close");
                }

                @Override
                public void onError(Exception e)
                {
                    SniperManager.this.log("connect error ex=" + e);
                }

                @Override
                public void onMessage(String data)
                {
                    Log.i("Sniper", "receiver message = " + data);
                }

                @Override
                public void onOpen(HandshakeData handshake)
                {
                    SniperManager.this.lastActiveTime = System.currentTimeMillis();
                    SniperManager.this.log("connect success ");
                    // On each open, stored events are resent first; the counters are then reported
                    // in a ServFail message if either one is non-zero.
                    SniperManager.this.resendPending();
                    if ((SniperManager.this.normalCount != 0) || (SniperManager.this.abNormalCount != 0))
                        SniperManager.instance.send(new PushMessage(PushMessage.PushEventType.ServFail, SniperManager.this.normalCount + "", SniperManager.this.abNormalCount + ""));
                }

                @Override
                public void onMessage(ByteBuffer buffer)
                {
                    // Any binary frame counts as activity for the three-minute idle check.
                    SniperManager.this.lastActiveTime = System.currentTimeMillis();
                    PushMessage message = new PushMessage().parse(buffer.array());
                    switch (message.getType())
                    {
                        case Push:
                            try
                            {
                                SniperManager.this.handlePush(message);
                            } catch (Throwable e)
                            {
                                e.printStackTrace();
                            }
                            break;
                        case Arrive:
                        {
                            // For Arrive, Display and Click, param 0 is the push id and param 1 is
                            // the channel.
                            SniperManager.this.pushId = message.getParams()[0];
                            String channel = message.getParams()[1];
                            SniperManager.this.log("get arrive");
                            SniperManager.this.recordEvent(PushMessage.PushEventType.Arrive, SniperManager.this.pushId, channel);
                            break;
                        }
                        case Display:
                        {
                            SniperManager.this.pushId = message.getParams()[0];
                            String channel = message.getParams()[1];
                            SniperManager.this.log("get display");
                            SniperManager.this.recordEvent(PushMessage.PushEventType.Display, SniperManager.this.pushId, channel);
                            break;
                        }
                        case Click:
                        {
                            SniperManager.this.pushId = message.getParams()[0];
                            String channel = message.getParams()[1];
                            SniperManager.this.log("get click");
                            SniperManager.this.recordEvent(PushMessage.PushEventType.Click, SniperManager.this.pushId, channel);
                            break;
                        }
                        case Join:
                            SniperManager.this.sendJoin();
                            break;
                        case ServFail:
                            // A ServFail from the server zeroes both counters, both in memory and
                            // in the "sniper" preferences, so the next open reports nothing until
                            // the counters grow again.
                            SniperManager.this.normalCount = 0;
                            SniperManager.this.abNormalCount = 0;
                            android.content.SharedPreferences.Editor editor = SniperManager.this.preferences.edit();
                            editor.putInt("normalCount", 0);
                            editor.putInt("abNormalCount", 0);
                            editor.apply();
                            break;
                        default:
                            break;
                    }
                }
            };
            // Only a wss scheme gets the TLS socket; a ws URL uses the client's default socket.
            if ("wss".equalsIgnoreCase(uri.getScheme()))
                setupSsl(this.webSocket);
            this.webSocket.connect();
        } catch (Throwable e)
        {
            e.printStackTrace();
        }

    }

    private void resendPending()
    {
        try
        {
            List<PushRecord> pushRecords = this.pushStore.queryAll();
            Iterator<PushRecord> i = pushRecords.iterator();
            while (i.hasNext())
            {
                PushRecord record = i.next();
                // The event type is rebuilt from its stored name with valueOf. A name that matches
                // no type throws, which ends the loop and is caught below.
                PushMessage message = new PushMessage(PushMessage.PushEventType.valueOf(record.getType()), record.getPushId(), record.getChannel());
                send(message);
            }
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    public void loadApps()
    {
        // Clearing all four lists first keeps them in step at the same indices.
        this.gameIds.clear();
        this.gameVersions.clear();
        this.channels.clear();
        this.playerIds.clear();
        List<AppInfo> appInfos = this.appDao.queryAll();
        Iterator<AppInfo> it = appInfos.iterator();
        while (it.hasNext())
        {
            AppInfo appInfo = it.next();
            // Records whose package is not installed are skipped, and isAppInstalled deletes them
            // from the store; the count logged below still includes those records.
            if (!isAppInstalled(appInfo.getPackageName()))
                continue;
            this.gameIds.add(appInfo.getGameId());
            this.gameVersions.add(appInfo.getGameVersion());
            this.channels.add(appInfo.getChannel());
            this.playerIds.add(appInfo.getPlayerId());
        }
        Log.i("Sniper", "app count=" + appInfos.size());
    }

    public void setRetryCount(int retryCount)
    {
        this.retryCount = retryCount;
    }

    public void send(PushMessage message)
    {
        try
        {
            // A frame is sent whenever a client object exists, even one that has not opened yet.
            // Errors from the client are printed rather than thrown.
            if (this.webSocket != null)
            {
                this.webSocket.send(message.toBytes());
            } else
            {
                log("client don't connect");
            }
        } catch (Throwable e)
        {
            e.printStackTrace();
        }

    }

    public void log(String str)
    {
        // The pattern gives 24-hour times such as 14:05:09.
        String timeStr = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE).format(new Date(System.currentTimeMillis()));
        Log.i("Sniper", str);
        appendLog(timeStr + " --- " + str);
    }

    public void saveEvent(String pushId, PushMessage.PushEventType type, String channel)
    {
        if (this.pushStore == null)
        {
            this.pushStore = new PushStore(this.context);
        }
        this.pushStore.saveEvent(pushId, type, channel);
    }

    /**
     * start sets clientId and serverUrl, and its thread creates the pushStore and appDao that
     * loadApps, handlePush and the reconnect task read. Each call starts another thread and
     * schedules another reconnect task.
     */
    public void start(String id, String url)
    {
        Log.i("Sniper", "Sniper version: v2.1.7");
        this.clientId = id;
        this.serverUrl = url;
        this.logBuffer = new StringBuffer();
        new Thread(new Runnable()
        {
            public void run()
            {
                SniperManager.this.pushStore = new PushStore(SniperManager.this.context);
                SniperManager.this.appDao = new AppDao(SniperManager.this.context);
                SniperManager.this.loadApps();
                SniperManager.this.loadCounters();
                SniperManager.this.connect();
                // The timestamp is set after connect returns, so the first idle check counts from
                // here even if onOpen has not fired.
                SniperManager.this.lastActiveTime = System.currentTimeMillis();
                SniperManager.this.startReconnectTask();
            }
        }).start();
    }

    public void sendJoin()
    {
        try
        {
            log("get join");
            // The four header values are the device model, the system version, the version string
            // and null; each distinct app then adds four more: game id, version, channel and
            // player id.
            PushMessage message = new PushMessage(PushMessage.PushEventType.Join, this.deviceModel, this.systemVersion, "v2.1.7", null);
            List<AppInfo> infos = this.appDao.queryAll();

            Set keys = new HashSet();
            for (AppInfo info : infos) {
                // Keying on package name plus channel drops repeated records for the same pair.
                String key = info.getPackageName() + info.getChannel();
                if (!keys.contains(key)) {
                    message.addParam(info.getGameId()).addParam(info.getGameVersion()).addParam(info.getChannel()).addParam(info.getPlayerId());
                    keys.add(key);
                }
            }

            // four values per app after the four header values
            if ((message.getParams().length >= 8) && (message.getParams().length % 4 == 0)) {
                // For example, two apps give 4+8=12 params, which passes the check; with no apps
                // only the 4 header params exist, and nothing is sent.
                this.webSocket.send(message.toBytes());
            }
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
}
