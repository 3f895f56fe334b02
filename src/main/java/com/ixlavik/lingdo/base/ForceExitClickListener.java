package com.ixlavik.lingdo.base;

import android.content.DialogInterface;

import com.ixlavik.lingdo.base.bean.UpdateInfo;
import com.ixlavik.lingdo.lib.core.SettingsStore;

final class ForceExitClickListener implements
        DialogInterface.OnClickListener {
    final UpdateCallback plugin;
    final UpdateInfo info;

    ForceExitClickListener(UpdateCallback plugin, UpdateInfo info) {
        this.plugin = plugin;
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
