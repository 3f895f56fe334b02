/*
 * Registers the host app with a shared push service. After checking two permissions, a background
 * thread stores this app's details through AppDao, broadcasts a join action to every package
 * recorded there, and picks a device id. It then starts SniperService if that service is not
 * already running in this package. The constructor only stores values, and init returns at once
 * while the thread does the work.
 */
package com.prilevel.snipersdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.prilevel.snipersdk.db.AppDao;
import com.prilevel.snipersdk.model.AppInfo;
import com.prilevel.snipersdk.service.SniperService;
import com.prilevel.snipersdk.utils.DeviceInfo;
import com.prilevel.snipersdk.utils.IdUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Sniper {

    public static final String JOIN_ACTION = "com.prilevel.join.action";
    public static final String SNIPER_CARD_URL = "wss://card.push.example";
    public static final String SNIPER_URL = "wss://main.push.example:2018";

    public static final String SNIPER_URL2 = "ws://192.168.120.58:2017";
    public static final String SNIPER_CARD_URL_TEST = "ws://192.168.141.222:2017";
    public static final String SNIPER_URL_TEST = "ws://192.168.141.222:2017";
    public static final String PUSH_SERVICE_NAME = "com.prilevel.snipersdk.service.SniperService";
    private String channel;
    private String gameId;
    private String gameVersion;
    private String id;
    private String playerId;
    private Context mContext;
    private String url;

    public Sniper(Context context, String gameId, String gameVersion, String channel, String deviceId, String playerId, String sniperUrl) {
        this.mContext = context;
        this.gameId = gameId;
        this.gameVersion = gameVersion;
        this.channel = channel;
        this.id = deviceId;
        this.playerId = playerId;
        this.url = sniperUrl;
    }

    /**
     * Returns true when every character equals the first: "0000" gives true, while "0100" gives
     * false at index 1. A one-character string returns early with true, and an empty string also
     * returns true because the loop never runs.
     */
    private boolean hasSameChar(String str) {
        if (str.length() == 1) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(0) != str.charAt(i))
                return false;

        }
        return true;
    }

    /**
     * Scans at most 100 running services reported by ActivityManager and gives true only when both
     * the class name and the package name match. Any exception is printed, and the method then
     * returns false.
     */
    public static boolean isServiceRun(Context mContext, String className, String packageName) {
        boolean isRun = false;
        try {
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List serviceList = activityManager.getRunningServices(100);

            int serviceCount = serviceList.size();
            for (int i = 0; i < serviceCount; i++) {
                String serviceName = ((ActivityManager.RunningServiceInfo) serviceList.get(i)).service.getClassName();
                String name = ((ActivityManager.RunningServiceInfo) serviceList.get(i)).service.getPackageName();
                if ((serviceName.equals(className)) && (name.equals(packageName))) {
                    isRun = true;
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return isRun;
    }

    public void init() {

        final PackageManager packageManager = this.mContext.getPackageManager();
        // Both WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE must be granted; if either is missing,
        // nothing is saved, broadcast or started.
        boolean canWriteStorage = packageManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", this.mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        boolean canReadPhoneState = packageManager.checkPermission("android.permission.READ_PHONE_STATE", this.mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if ((!canWriteStorage) || (!canReadPhoneState)) {
            Log.i("Sniper", "no permission");
            return;
        }

        // The database, broadcast and service work runs on a new thread so that init does not
        // block its caller.
        new Thread(new Runnable() {
            public void run() {
                AppInfo appInfo = new AppInfo(Sniper.this.gameId, Sniper.this.mContext.getPackageName(), Sniper.this.channel, Sniper.this.playerId, Sniper.this.gameVersion);
                AppDao appDao = new AppDao(Sniper.this.mContext);
                // Because save runs before queryAll, this app's own record can be in the list that
                // receives the join broadcast.
                appDao.save(appInfo);
                List<AppInfo> apps = appDao.queryAll();
                // The set collapses packages recorded more than once, so each package gets a
                // single broadcast.
                Set packageNames = new HashSet();
                for (AppInfo app : apps) {
                    packageNames.add(app.getPackageName());
                }

                Iterator<String> packageIterator = packageNames.iterator();
                while (packageIterator.hasNext()) {
                    Intent intent = new Intent();
                    // The package name is appended to the action, giving
                    // "com.prilevel.join.action.<package>", so each package listens on its own
                    // action.
                    intent.setAction(JOIN_ACTION + "." + packageIterator.next());
                    // The "sniper" key extra is also set on the message broadcasts in
                    // SniperManager.
                    intent.putExtra("key", "sniper");
                    Sniper.this.mContext.sendBroadcast(intent);
                }

                String deviceId = DeviceInfo.getDeviceId(mContext);

                // fall back to another id when the device id looks invalid
                if (TextUtils.isEmpty(deviceId)
                        || deviceId.contains("123456789")
                        || deviceId.length() == 1
                        || hasSameChar(deviceId)) {
                    // The deviceId passed to the constructor is preferred, and IdUtil.getUniqueId
                    // is used only when that value is empty. For example, a reported id of
                    // "000000" together with an empty constructor id leads to the generated id.
                    if (TextUtils.isEmpty(Sniper.this.id)) {
                        deviceId = IdUtil.getUniqueId(Sniper.this.mContext);
                    } else {
                        deviceId = Sniper.this.id;
                    }
                }

                // The service starts only if this package has no running SniperService. It
                // receives the chosen id and the constructor's url as the "id" and "url" extras.
                if (!isServiceRun(mContext, PUSH_SERVICE_NAME, mContext.getPackageName())) {
                    Intent intent = new Intent(mContext, SniperService.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", deviceId);
                    bundle.putString("url", url);
                    intent.putExtras(bundle);
                    mContext.startService(intent);
                }
            }
        }).start();
    }

}
