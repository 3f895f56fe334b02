/*
 * After login, checks that the Sniper class is present without initializing it. It then gathers
 * player id, game id, app version code, channel and udid from SettingsStore and the package
 * manager. With these it creates and initializes a Sniper instance against the configured push
 * host. A failure at any of these steps is printed and swallowed, so login is not interrupted.
 */
package com.ixlavik.lingdo.push;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ixlavik.lingdo.lib.config.DomainConfig;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.lib.utils.Logger;
import com.ixlavik.lingdo.plugin.Plugin;
import com.ixlavik.lingdo.plugin.interfaces.OnLoginListener;
import com.prilevel.snipersdk.Sniper;

public class PushPlugin extends Plugin implements OnLoginListener {
    private static final String TAG = PushPlugin.class.getSimpleName();

    protected void onInitialize(Context context) {

    }

    private static boolean isEnable() {
        boolean found = false;
        try {
            // The false argument loads the class without running its static initializers, looking
            // it up through the loader that loaded PushPlugin.
            Class.forName("com.prilevel.snipersdk.Sniper", false, PushPlugin.class.getClassLoader());
            found = true;
        }catch(Throwable e) {
            Log.e(TAG, "spinner jar is no found!");
        }
        return found;
    }
    @Override
    public void onUserLoggedIn(Activity activity) {
        if(isEnable()){
            bindUidAndUdid(activity);
        }

    }
    private void bindUidAndUdid(Activity activity){
        String playerId = (String) SettingsStore.getInstance().get("userid");
        String gameId = (String) SettingsStore.getInstance().get("gameid");
        String versionCode = null;
        try {
            // If the package lookup fails, versionCode stays null and is still passed to Sniper.
            versionCode = String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(),0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String channelCode = SettingsStore.getInstance().getChannelId();
        String udid = SettingsStore.getInstance().getUdid();
        Logger.info(TAG,"bindUidAndUdid playerId:"+playerId+"--gameId:"+gameId+"--gameVersion:"+versionCode+"--channel:"+channelCode+"--udid:"+udid);
        // push server address depends on the configured environment
        String host = DomainConfig.pushUrl;

        try {
            // Any exception from construction or init is printed and ignored.
            Sniper sniper = new Sniper(activity,gameId,versionCode,channelCode,udid,playerId,host);
            sniper.init();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
