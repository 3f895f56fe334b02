/*
 * Reads one plugin's texts and pictures out of the app's assets. load picks the folder and reads
 * its strings.properties through a UTF-8 reader, so non-Latin text comes through as written;
 * getString then looks keys up in that table, and getDrawable opens <dir>/<id>.png anew on each
 * call.
 */
package com.ixlavik.lingdo.lib.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ixlavik.lingdo.lib.utils.Logger;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * A plugin's strings and images from an assets folder: strings.properties (UTF-8) and
 * &lt;id&gt;.png files.
 */
public final class ResourceLoader {

    private final Context context;
    private final Properties strings = new Properties();
    private String dir;

    public ResourceLoader(Context context) {
        this.context = context;
    }

    public void load(String dir) {
        // dir is set before reading, so getDrawable can use it even when the properties file fails
        // to open; a second load adds keys to the same table and replaces dir.
        this.dir = dir;
        try {
            InputStream in = context.getAssets().open(dir + "/strings.properties");
            strings.load(new InputStreamReader(in, "UTF-8"));
            in.close();
        } catch (Exception e) {
            Logger.error("ResourceLoader", dir + " not loaded: " + e);
        }
    }

    public String getString(String key) {
        // null for an unknown key, or when load failed or never ran.
        return strings.getProperty(key);
    }

    public Drawable getDrawable(String id) {
        try {
            InputStream in = context.getAssets().open(dir + "/" + id + ".png");
            Drawable drawable = Drawable.createFromStream(in, id);
            in.close();
            return drawable;
        } catch (Exception e) {
            // A missing file, including calls before load set dir, gives null rather than an
            // exception.
            return null;
        }
    }
}
