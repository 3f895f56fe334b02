/*
 * Before any other app code runs, attachBaseContext installs MultiDex and passes the base context
 * to the IdsLingdo SDK. onCreate then gives the SDK the application context once the application
 * has been created.
 */
package com.ralbelia.cqb;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.ixlavik.lingdo.api.IdsLingdo;
import com.ixlavik.lingdo.channel.IDreamskyApplication;

public class GameApplication extends IDreamskyApplication {
    @Override
    protected void attachBaseContext(Context mContext) {
        Log.i("application", "attachBaseContext");
        super.attachBaseContext(mContext);
        MultiDex.install(mContext);
        IdsLingdo.attachBaseContext(mContext);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IdsLingdo.onApplicationCreate(getApplicationContext());
    }
}
