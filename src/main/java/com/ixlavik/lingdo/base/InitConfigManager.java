/*
 * Fetches the SDK's init config from the server and acts on it. requestInitConfig posts the app
 * key and the app's signature to baseUrl + "app/init", and InitConfigCallback hands the parsed
 * InitConfig to applyInitConfig. When needDownload is set, that method shows a download-or-exit
 * dialog. It then stores the config, serialized and encrypted, in server_config.data. The download
 * button opens the URL and follows with showInitConfigFailedDialog, whose only button starts
 * uninstalling this app.
 */
package com.ixlavik.lingdo.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.WindowManager;

import com.ixlavik.lingdo.common.serializer.ObjectSerializer;
import com.ixlavik.lingdo.lib.config.DomainConfig;
import com.ixlavik.lingdo.lib.config.InitConfig;
import com.ixlavik.lingdo.lib.core.HttpClient;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.lib.utils.CommonUtil;
import com.ixlavik.lingdo.lib.utils.PackageUtil;
import com.ixlavik.lingdo.lib.utils.StringCipher;

import java.io.File;
import java.util.HashMap;

public final class InitConfigManager {

    private final static String CONFIG_FILE_NAME = "server_config.data";

    static StringCipher configCipher = new StringCipher(
            "initconfig");

    /**
     * 从服务器获取初始化配置
     */
    public static void requestInitConfig() {
        BasePlugin plugin = BasePlugin.getInstance();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appkey", SettingsStore.getInstance()
                .getAppKey());
        params.put("sign", PackageUtil.getSignature(plugin
                .getApplicationContext()));
        HttpClient.request("POST", DomainConfig.baseUrl
                        + "app/init", params, 4352, InitConfig.class, new InitConfigCallback()
        );
    }

    /**
     * SDK初始化数据
     *
     * @param initConfig 初始化配置
     */
    static void applyInitConfig(InitConfig initConfig) {
        BasePlugin plugin = BasePlugin.getInstance();
        AlertDialog.Builder dialog;
        Activity curActivity = SettingsStore.getInstance()
                .getCurrentActivity();

        // Not cancelable, so back or a touch outside can't dismiss it; the user has to pick
        // download or exit.
        if (initConfig.needDownload) {
            dialog = new AlertDialog.Builder(
                    curActivity);
            dialog.setMessage(plugin
                    .getString("dialog_initconfig_msg"));
            dialog.setCancelable(false);
            dialog.setPositiveButton(plugin.getString("DOWNLOAD"),
                    new OpenUrlClickListener(initConfig, plugin));
            dialog.setNegativeButton(plugin.getString("EXIT"),
                    new KillProcessClickListener());
            // show() throws BadTokenException when the current activity's window is no longer
            // valid; the exception is swallowed so that the config below is still saved.
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
            }

        }

        // 保存服务器配置
        File f = new File(plugin
                .getApplicationContext().getFilesDir(),
                CONFIG_FILE_NAME);
        try {
            // The previous copy is deleted before the new one is written, and the save runs
            // whether or not the dialog was shown.
            if (f.exists()) {
                f.delete();
            }
            String cont = new ObjectSerializer().serialize(initConfig);
            CommonUtil
                    .writeFile(
                            f,
                            configCipher
                                    .encrypt(cont)
                                    .getBytes());

        } catch (Exception e) {
            // Save errors are dropped; a stack trace appears only when debug logging is on.
            if (DomainConfig.debugLogEnabled) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follow-up shown after the download URL is opened: a non-cancelable message whose sure button
     * runs UninstallClickListener, which opens the uninstall screen and kills the process.
     */
    static void showInitConfigFailedDialog() {
        BasePlugin plugin = BasePlugin.getInstance();
        Activity curActivity = SettingsStore.getInstance()
                .getCurrentActivity();
        AlertDialog.Builder dialog = new AlertDialog.Builder(
                curActivity);
        dialog.setMessage(plugin
                .getString("dialog_initconfig_msg_2"));
        dialog.setCancelable(false);
        dialog.setPositiveButton(plugin.getString("chat_btn_sure"),
                new UninstallClickListener(plugin));
        dialog.show();
    }

}
