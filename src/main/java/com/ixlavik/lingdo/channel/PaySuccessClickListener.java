/*
 * Any button click on the dialog reports pay success through the demo with the stored callback,
 * then closes the dialog; which button was pressed is not checked.
 */
package com.ixlavik.lingdo.channel;

import android.content.DialogInterface;

import com.ixlavik.lingdo.plugin.PluginCallback;

/**
 * 支付成功回調
 */
final class PaySuccessClickListener implements DialogInterface.OnClickListener {
    final SdkPluginDemo demo;
    final PluginCallback callback;

    PaySuccessClickListener(SdkPluginDemo sdkPluginDemo, PluginCallback callback) {
        this.demo = sdkPluginDemo;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.demo.payLedouSdkSuccess(this.callback);
        dialog.dismiss();
    }
}
