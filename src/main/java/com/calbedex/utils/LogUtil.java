/*
 * Tracking SDK logging: info and error go to the platform log, and in the debug version messages
 * are also appended to a file.
 */
package com.calbedex.utils;

import android.os.Environment;
import android.util.Log;

import com.calbedex.track.config.SDKConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 统计SDK日志
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * In the debug version only, appends msg to calbedex.log on external storage.
     */
    public static void writeLogToFile(String msg) {
        // Outside the debug version nothing touches storage.
        if (!SDKConfig.DEBUG_VERSION) {
            return;
        }
        File file = new File(Environment.getExternalStorageDirectory(), "calbedex.log");
        // Each line is the time in milliseconds, a space and msg; a write failure is only logged.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(System.currentTimeMillis() + " " + msg + "\n");
        } catch (IOException e) {
            Log.e("DsTrackstat", "writeLogToFile " + e);
        }
    }
}
