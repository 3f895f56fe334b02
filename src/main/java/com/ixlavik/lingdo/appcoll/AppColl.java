/*
 * Plugin whose start(activity) simply forwards to com.android.coll.API.start; onInitialize does no
 * setup.
 */
package com.ixlavik.lingdo.appcoll;

import android.app.Activity;
import android.content.Context;

import com.android.coll.API;
import com.ixlavik.lingdo.plugin.Plugin;

public class AppColl extends Plugin {
    @Override
    protected void onInitialize(Context context) {
    }

    public void start(Activity activity) {
        API.start(activity);
    }
}
