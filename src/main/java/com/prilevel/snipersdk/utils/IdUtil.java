package com.prilevel.snipersdk.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class IdUtil {

    /**
     * A random id kept in ".sniper/id" on external storage, so every app with the SDK on this
     * device gives the same one. A new id is made when the file cannot be read.
     */
    public static String getUniqueId(Context context) {
        File file = new File(Environment.getExternalStorageDirectory(), ".sniper" + File.separator + "id");
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            if (in.read(data) == data.length && data.length > 0)
                return new String(data, StandardCharsets.UTF_8);
        } catch (Throwable ignored) {
        }
        String id = UUID.randomUUID().toString();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(id.getBytes(StandardCharsets.UTF_8));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return id;
    }
}
