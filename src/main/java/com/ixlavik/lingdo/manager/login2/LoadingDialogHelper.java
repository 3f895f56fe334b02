/*
 * Owns one LoadingDialog and shows or hides it by posting ShowDialogTask or DismissDialogTask
 * through JointManager instead of touching it directly. Its constructor and methods are private,
 * so only this class can create or drive it.
 */
package com.ixlavik.lingdo.manager.login2;

import android.app.ProgressDialog;
import android.content.Context;

import com.ixlavik.lingdo.manager.JointManager;

public final class LoadingDialogHelper {
    ProgressDialog dialog;
    private LoadingDialogHelper(Context context) {
        dialog = new LoadingDialog(this, context);
        dialog.setMessage("Loading...");
    }
    private void updateMessage(String message) {
        this.dialog.setMessage(message);
    }
    private void showDialog() {
        try {
            if (dialog != null) {
                JointManager.getInstance().post(new ShowDialogTask(this));
            }
        } catch (Exception e) {

        }
    }
    private void dismissDialog() {
        // Dismissal is posted only while the dialog is showing at the time of the call.
        if (this.dialog != null && this.dialog.isShowing()) {
            JointManager.getInstance().post(new DismissDialogTask(this));
        }
    }
}
