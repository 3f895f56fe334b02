/*
 * Turns the Back key on a dialog into a pay cancel, passing the stored callback to the demo's
 * cancel method before dismissing the dialog.
 */
package com.ixlavik.lingdo.channel;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.ixlavik.lingdo.plugin.PluginCallback;

/**
 * 支付取消回调
 */
final class PayCancelKeyListener implements DialogInterface.OnKeyListener {
    final SdkPluginDemo demo;
    final PluginCallback callback;

    PayCancelKeyListener(SdkPluginDemo sdkPluginDemo, PluginCallback callback) {
        this.demo = sdkPluginDemo;
        this.callback = callback;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            {
                this.demo.payLedouSdkCancel(this.callback);
                dialog.dismiss();
                // True consumes Back; other keys return false and go on to the dialog's default
                // handling.
                return true;
            }
        };
        // 只监听返回键
        return false;
    }
}
