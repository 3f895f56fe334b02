/*
 * Dismisses the owning helper's dialog when run, printing and swallowing any exception from
 * dismiss.
 */
package com.ixlavik.lingdo.manager.login2;

final class DismissDialogTask implements Runnable {
    final LoadingDialogHelper owner;

    DismissDialogTask(LoadingDialogHelper owner) {
        this.owner = owner;
    }
    @Override
    public final void run() {
        try {
            this.owner.dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
