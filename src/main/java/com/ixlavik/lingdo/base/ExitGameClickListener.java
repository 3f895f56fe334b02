/*
 * Dialog click handler that ends the game through SettingsStore.exit(-1) on any click, whichever
 * button it is attached to.
 */
package com.ixlavik.lingdo.base;

import android.content.DialogInterface;

import com.ixlavik.lingdo.lib.core.SettingsStore;

final class ExitGameClickListener implements
        DialogInterface.OnClickListener {
    final UpdateCallback outer;

    ExitGameClickListener(UpdateCallback outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SettingsStore.getInstance().exit(-1L);
    }

}
