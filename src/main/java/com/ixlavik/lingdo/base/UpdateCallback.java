/*
 * Decides and shows what happens after an update check. A usable answer goes to UpdateAction,
 * which picks between installing a file already on disk, downloading, or asking. The dialogs here
 * hand the player's choice to click listeners built with this callback, whose BasePlugin supplies
 * texts and the app context. DownloadTask fetches a package to the path apkFile gives and reports
 * back through dialogs on the Activity's UI thread.
 */
package com.ixlavik.lingdo.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Uri;

import com.ixlavik.lingdo.base.bean.UpdateInfo;
import com.ixlavik.lingdo.lib.core.ErrorInfo;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.lib.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Answers the update check: an answer with a package url starts an UpdateAction; a failed check is
 * reported. Shows the update and install dialogs.
 */
final class UpdateCallback implements UpdateChecker.UpdateCheckListener {

    final BasePlugin basePlugin;

    UpdateCallback(BasePlugin basePlugin) {
        this.basePlugin = basePlugin;
    }

    @Override
    public void onUpdateAvailable(UpdateInfo info) {
        // A null answer, or one whose url is null or empty, is dropped with no dialog and no error
        // report.
        if (info != null && info.url != null && info.url.length() > 0) {
            new UpdateAction(this, info).run();
        }
    }

    @Override
    public void onUpdateFailed(ErrorInfo error) {
        new ErrorReportThread(this, error).start();
    }

    /**
     * Where the package at url is downloaded to.
     */
    File apkFile(String url) {
        return new File(basePlugin.getApplicationContext().getExternalFilesDir(null), Uri.parse(url).getLastPathSegment());
    }

    void showUpdateDialog(UpdateInfo info) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(SettingsStore.getInstance().getCurrentActivity());
        // A forced update gets its own message and, below, EXIT in place of CANCEL; both button
        // listeners are built with the same info so they can tell the cases apart.
        dialog.setMessage(basePlugin.getString(info.is_force ? "update_force_msg" : "update_msg"));
        // Not cancelable, so the back key or a tap outside cannot close it and one of the two
        // buttons must be chosen.
        dialog.setCancelable(false);
        dialog.setPositiveButton(basePlugin.getString("DOWNLOAD"), new UpdateDownloadClickListener(this, info));
        dialog.setNegativeButton(basePlugin.getString(info.is_force ? "EXIT" : "CANCEL"),
                new ForceExitClickListener(this, info));
        dialog.show();
    }

    /**
     * Same layout as showUpdateDialog, but the positive button offers the file at path for
     * install.
     */
    void promptInstall(UpdateInfo info, String path) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(SettingsStore.getInstance().getCurrentActivity());
        dialog.setMessage(basePlugin.getString("install_msg"));
        dialog.setCancelable(false);
        dialog.setPositiveButton(basePlugin.getString("INSTALL"), new InstallFileClickListener(this, path));
        dialog.setNegativeButton(basePlugin.getString(info.is_force ? "EXIT" : "CANCEL"),
                new ForceExitClickListener(this, info));
        dialog.show();
    }

    /**
     * Downloads url to its file on a thread of its own, with a progress dialog when asked; a failed
     * download offers a retry.
     */
    class DownloadTask {
        private final Activity activity;
        private final String url;
        private final boolean showProgress;
        private final File file;
        private ProgressDialog progress;

        DownloadTask(Activity activity, String url, boolean showProgress) {
            this.activity = activity;
            this.url = url;
            this.showProgress = showProgress;
            // The target is fixed here from url, so getFile and the final rename use the same path
            // apkFile gives UpdateAction.
            this.file = apkFile(url);
        }

        public void start() {
            // The dialog is made by a Runnable posted to the UI thread, so the download thread may
            // start first; until progress is set it stays null and no percentage is pushed.
            if (showProgress) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        progress = new ProgressDialog(activity);
                        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progress.setMessage(basePlugin.getString("downloading"));
                        progress.setCancelable(false);
                        progress.show();
                    }
                });
            }
            // Each start, a retry included, runs a fresh download on a new thread; onComplete and
            // onFailure are called on that thread, not the UI thread.
            new Thread(new Runnable() {
                public void run() {
                    boolean done = download();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // progress is still null when showProgress was false.
                            if (progress != null) {
                                progress.dismiss();
                            }
                        }
                    });
                    if (done) {
                        onComplete(file.getPath());
                    } else {
                        onFailure();
                    }
                }
            }).start();
        }

        /**
         * Runs start again: a new progress dialog when asked, and the whole file fetched from the
         * first byte, overwriting the old .part.
         */
        public void retry() {
            start();
        }

        public File getFile() {
            return file;
        }

        private boolean download() {
            File part = new File(file.getPath() + ".part");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Any status other than 200 counts as failure and leads to the retry dialog
                // without a log line.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                // total is -1 when the server sends no length; the check below then skips progress
                // updates.
                int total = connection.getContentLength();
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(part);
                byte[] buffer = new byte[8192];
                int count = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    count += n;
                    if (progress != null && total > 0) {
                        // Percent done: 2,500,000 of 10,000,000 bytes gives 25.
                        progress.setProgress(count * 100 / total);
                    }
                }
                out.close();
                in.close();
                // Success only when the rename succeeds; a failed rename returns false like any
                // other error.
                return part.renameTo(file);
            } catch (Exception e) {
                // Connection, read and write errors all end here and become a false result, not a
                // thrown exception.
                Logger.error("UpdateCallback", "download of " + url + " failed: " + e);
                return false;
            }
        }

        /**
         * Only logs here; being public in a non-final inner class, it can be overridden to act on
         * the finished path.
         */
        public void onComplete(String result) {
            Logger.info("UpdateCallback", "downloaded " + result);
        }

        /**
         * The failure dialog is built on the UI thread; RETRY is wired to this same task, EXIT to
         * a listener built with the outer callback.
         */
        protected void onFailure() {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setMessage(basePlugin.getString("download_failed"));
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(basePlugin.getString("RETRY"), new RetryClickListener(DownloadTask.this));
                    dialog.setNegativeButton(basePlugin.getString("EXIT"), new ExitGameClickListener(UpdateCallback.this));
                    dialog.show();
                }
            });
        }
    }
}
