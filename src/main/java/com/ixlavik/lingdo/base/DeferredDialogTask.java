/*
 * Runnable that, when run, asks the owner's callback to show the update dialog for the owner's
 * update info.
 */
package com.ixlavik.lingdo.base;

final class DeferredDialogTask implements Runnable {
    final UpdateAction owner;

    DeferredDialogTask(UpdateAction owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.callback.showUpdateDialog(owner.info);
    }
}
