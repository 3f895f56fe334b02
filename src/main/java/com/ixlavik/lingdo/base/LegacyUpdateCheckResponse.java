/*
 * Request callback for LegacyUpdateChecker. On success it stores the current time under
 * last_check_update_time in the IdsLingdo preferences, which the checker reads to limit checks to
 * one a day, then passes the UpdateInfo to the listener. On failure it only forwards the error, so
 * the stored time stays unchanged.
 */
package com.ixlavik.lingdo.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlavik.lingdo.base.bean.UpdateInfo;
import com.ixlavik.lingdo.lib.core.RequestCallback;
import com.ixlavik.lingdo.lib.core.ErrorInfo;

final class LegacyUpdateCheckResponse implements RequestCallback {
    final LegacyUpdateChecker checker;
    final LegacyUpdateChecker.LegacyUpdateCheckListener callback;

    LegacyUpdateCheckResponse(LegacyUpdateChecker checker, LegacyUpdateChecker.LegacyUpdateCheckListener callback) {
        this.checker = checker;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        SharedPreferences.Editor editor = this.checker.plugin
                .getApplicationContext().getSharedPreferences("IdsLingdo", Context.MODE_PRIVATE).edit();
        editor.putLong("last_check_update_time",
                System.currentTimeMillis());
        editor.commit();
        if (this.callback != null) {
            this.callback.onUpdateAvailable((UpdateInfo) result);
        }
    }

    @Override
    public final void onFail(ErrorInfo error) {
        if (this.callback != null) {
            this.callback.onUpdateFailed(error);
        }
    }

}
