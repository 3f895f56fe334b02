package com.ixlavik.lingdo.channel;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.ixlavik.lingdo.plugin.PluginCallback;

/**
 * 进入平台成功回调
 */
final class EnterPlatformSuccessListener implements DialogInterface.OnClickListener {
    final SdkPluginDemo demo;
    final PluginCallback callback;
    final Context context;

    EnterPlatformSuccessListener(SdkPluginDemo sdkPluginDemo, PluginCallback callback, Context context) {
        this.demo = sdkPluginDemo;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Unlike the pay listeners, this leaves the dialog open. It reports success, then shows a
        // long toast.
        this.demo.enterPlatformLedouSdkSuccess(this.callback);
        Toast.makeText(this.context, "进入成功", Toast.LENGTH_LONG).show();
    }
}
