/*
 * Turns the Back key on a dialog into a login cancel: the demo's cancel method gets the stored
 * callback, then the dialog is dismissed.
 */
package com.ixlavik.lingdo.channel;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.ixlavik.lingdo.plugin.PluginCallback;

/**
 * 取消登陆回调
 */
final class LoginCancelKeyListener implements DialogInterface.OnKeyListener {
    final SdkPluginDemo demo;
    final PluginCallback callback;

    LoginCancelKeyListener(SdkPluginDemo sdkPluginDemo, PluginCallback callback) {
        this.demo = sdkPluginDemo;
        this.callback = callback;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            {
                this.demo.loginLedouSdkCancle(this.callback);
                dialog.dismiss();
                // Returning true consumes Back; every other key falls through and returns false.
                return true;
            }
        };
        // 只监听返回键
        return false;
    }

}
