/*
 * Runnable that has the owner's callback display the update dialog for the owner's current update
 * info.
 */
package com.ixlavik.lingdo.base;

final class DeferredUpdateTask implements Runnable {
    final UpdateAction owner;

    DeferredUpdateTask(UpdateAction owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.callback.showUpdateDialog(
                owner.info);
    }
}
