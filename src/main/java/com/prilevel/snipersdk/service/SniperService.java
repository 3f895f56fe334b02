package com.prilevel.snipersdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.prilevel.snipersdk.SniperManager;

/** Holds the push connection: starts SniperManager with the "id" and "url" Sniper puts in the intent. */
public class SniperService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null)
            SniperManager.getInstance(getApplicationContext()).start(intent.getStringExtra("id"), intent.getStringExtra("url"));
        return START_STICKY;
    }
}
