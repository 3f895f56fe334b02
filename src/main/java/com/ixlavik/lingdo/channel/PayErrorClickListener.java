/*
 * Reports a pay error when any dialog button is clicked, whichever it is, by passing the stored
 * callback to the demo, then dismisses the dialog.
 */
package com.ixlavik.lingdo.channel;

import android.content.DialogInterface;

import com.ixlavik.lingdo.plugin.PluginCallback;

/**
 * 支付失败回调
 */
final class PayErrorClickListener implements DialogInterface.OnClickListener {
    final SdkPluginDemo demo;
    final PluginCallback callback;

    PayErrorClickListener(SdkPluginDemo sdkPluginDemo, PluginCallback callback) {
        this.demo = sdkPluginDemo;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.demo.payLedouSdkError(this.callback);
        dialog.dismiss();
    }
}
