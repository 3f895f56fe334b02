/*
 * Dialog click handler that exits through SettingsStore.exit(-1) only when the update info is
 * marked forced; for an optional update the click does nothing here and the game keeps running.
 */
package com.ixlavik.lingdo.base;

import android.content.DialogInterface;

import com.ixlavik.lingdo.base.bean.UpdateInfo;
import com.ixlavik.lingdo.lib.core.SettingsStore;

final class ForceExitClickListener implements
        DialogInterface.OnClickListener {
    final UpdateCallback callback;
    final UpdateInfo info;

    ForceExitClickListener(UpdateCallback callback, UpdateInfo info) {
        this.callback = callback;
        this.info = info;
    }

    @Override
    public final void onClick(DialogInterface dialog,
                              int which) {
        if (info.is_force) {
            SettingsStore.getInstance().exit(-1L);
        }
    }
}
