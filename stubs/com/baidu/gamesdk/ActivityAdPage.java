// Stand-in for the Baidu game SDK: the ad page shown when the game comes back from a pause; the
// stand-in shows no ad and tells the listener the page closed.
package com.baidu.gamesdk;

import android.app.Activity;

public class ActivityAdPage {
    public interface Listener {
        void onClose();
    }

    private final Activity activity;
    private final Listener listener;
    private boolean paused;
    private boolean destroyed;

    public ActivityAdPage(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void onResume() {
        if (paused && !destroyed) {
            paused = false;
            BDGameSDK.post(new Runnable() {
                @Override
                public void run() {
                    listener.onClose();
                }
            });
        }
    }

    public void onPause() {
        paused = true;
    }

    public void onStop() {
        paused = true;
    }

    public void onDestroy() {
        destroyed = true;
    }
}
