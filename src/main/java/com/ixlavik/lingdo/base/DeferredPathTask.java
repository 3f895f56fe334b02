/*
 * Runnable that asks the owner's callback to offer installing the file at the stored path, for the
 * owner's update info.
 */
package com.ixlavik.lingdo.base;

final class DeferredPathTask implements Runnable {
    final UpdateAction owner;
    final String path;

    DeferredPathTask(UpdateAction owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public final void run() {
        owner.callback.promptInstall(owner.info, path);
    }
}
