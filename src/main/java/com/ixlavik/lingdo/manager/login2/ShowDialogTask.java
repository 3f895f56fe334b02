/*
 * Shows the owning helper's dialog when run; unlike dismissal, exceptions are not caught.
 */
package com.ixlavik.lingdo.manager.login2;

final class ShowDialogTask implements Runnable {
    final LoadingDialogHelper owner;
    ShowDialogTask(LoadingDialogHelper owner) {
        this.owner = owner;
    }
    @Override
    public final void run() {
        this.owner.dialog.show();
    }
}
