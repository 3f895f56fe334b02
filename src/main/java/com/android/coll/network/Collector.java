package com.android.coll.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.android.coll.util.CollLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 采集器: records each start in a log file and, when the network comes back within the upload
 * window, has it uploaded (see NetworkChangeReceiver and UploadReceiver).
 */
public final class Collector
{

    /** 补传广播 */
    public static final String UPLOAD_ACTION = "com.android.coll.action.UPLOAD";

    private static final long WINDOW = 24L * 60 * 60 * 1000;

    static Collector instance;

    final Context context;
    boolean initialized;
    File logFile;
    /** Time from which the collected log may be uploaded; 0 when none is due. */
    long upTime;
    /** End of the upload window. */
    long endTime;
    /** No upload starts within this margin before endTime. */
    long endMargin = 10L * 60 * 1000;
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private Collector(Context context)
    {
        this.context = context;
    }

    public static void start(Context context)
    {
        if (instance != null)
            return;
        instance = new Collector(context);
        instance.initialize();
        instance.initLogFile();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(new UploadReceiver(instance), new IntentFilter(UPLOAD_ACTION),
                    Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(new UploadReceiver(instance), new IntentFilter(UPLOAD_ACTION));
        context.registerReceiver(new NetworkChangeReceiver(instance),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        CollLog.log("coll", "start " + instance.dateFormat.format(Long.valueOf(instance.upTime)));
    }

    /** 初始化下次上传时间: the window opens now and lasts WINDOW. */
    void initialize()
    {
        upTime = System.currentTimeMillis();
        endTime = upTime + WINDOW;
        initialized = true;
    }

    /** Opens the log file and appends this start's record. */
    void initLogFile()
    {
        File dir = context.getExternalFilesDir(null);
        logFile = new File(dir != null ? dir : context.getFilesDir(), "coll.log");
        try (FileWriter writer = new FileWriter(logFile, true))
        {
            writer.write(dateFormat.format(Long.valueOf(System.currentTimeMillis())) + "\t"
                    + context.getPackageName() + "\t" + Build.MODEL + "\t" + Build.VERSION.RELEASE + "\n");
        }
        catch (IOException e)
        {
            CollLog.log("coll", "log file: " + e);
        }
    }
}
