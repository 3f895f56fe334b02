/*
 * Any button click on the dialog reports a pay error through the demo with the stored callback and
 * then dismisses it; the button index is ignored.
 */
package com.ixlavik.lingdo.channel;

import android.content.DialogInterface;

import com.ixlavik.lingdo.plugin.PluginCallback;

/**
 * 支付错误回调
 */
final class PayErrorDialogListener implements DialogInterface.OnClickListener {
    final SdkPluginDemo demo;
    final PluginCallback callback;

    PayErrorDialogListener(SdkPluginDemo sdkPluginDemo, PluginCallback callback) {
        this.demo = sdkPluginDemo;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.demo.payLedouSdkError(this.callback);
        dialog.dismiss();
    }
}
