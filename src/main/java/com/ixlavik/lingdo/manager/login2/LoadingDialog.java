package com.ixlavik.lingdo.manager.login2;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

final class LoadingDialog extends ProgressDialog {
    final LoadingDialogHelper owner;
    LoadingDialog(LoadingDialogHelper owner, Context context) {
        super(context);
        this.owner = owner;
    }
    // swallows the back key so the dialog cannot be dismissed by the user
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK. Every other key falls through to the default
        // handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
