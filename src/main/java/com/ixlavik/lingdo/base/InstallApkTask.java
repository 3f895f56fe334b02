/*
 * UI-thread task that passes the downloaded file's path and the update info to the owner's
 * callback to prompt installation.
 */
package com.ixlavik.lingdo.base;

final class InstallApkTask implements Runnable {
    final ApkDownloadCallback installer;

    InstallApkTask(ApkDownloadCallback installer) {
        this.installer = installer;
    }

    @Override
    public final void run() {
        installer.owner.callback.promptInstall(installer.owner.info, installer.getFile().getPath());
    }
}
