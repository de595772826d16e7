/*
 * Downloads an apk for an AppBean and hands it to the system installer, showing progress in a
 * notification. If a file already exists at the path built from the bean id, it is installed at
 * once without a download. Otherwise a notification is posted and an AsyncTask copies the response
 * into that file on a worker thread. The task pushes percent progress to the notification on the
 * main thread, then sets a success or failure text and calls the optional listener. Every update
 * uses one notification id derived from the apk address, so each update replaces the previous one.
 */
package com.ixdetro.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.AppBean;
import com.androidesk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an apk to Const.Dir.AD_APK_PATH with a progress notification.
 */
public class ApkDownUtil {

    /**
     * Called on the main thread.
     */
    public interface DownloadApkListener {
        void onStartDownload();

        void onLocalExistInstall();

        void onDownloadSuccess();

        void onDownloadStop();

        void onDownloadError();
    }

    /**
     * An apk already on disk is installed at once. Otherwise the download runs in the background
     * and the apk is installed after it when install is true. silent drops the start toast.
     */
    public static void downApkWithNotification(final Context ctx, final AppBean bean,
                                               boolean silent, final boolean install,
                                               final DownloadApkListener listener) {
        // An id of "app2", for example, gives the path .../androidesk/apk/app2.apk under external
        // storage.
        final File file = new File(String.format(Const.Dir.AD_APK_PATH, bean.id));
        // Any existing file counts as a finished download. This works because a failed download
        // deletes its file, so no partial file remains to be reused.
        if (file.exists()) {
            if (listener != null) {
                listener.onLocalExistInstall();
            }
            installApk(ctx, file);
            return;
        }
        if (listener != null) {
            listener.onStartDownload();
        }
        if (!silent) {
            ToastUtil.showToast(ctx, R.string.download_start);
        }
        final NotificationManager nm = (NotificationManager) ctx.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Two downloads with the same address share one notification id and overwrite each other's
        // notification.
        final int notifyId = bean.apkURL.hashCode();
        // The bar has a maximum of 100, starts at 0 and is determinate, which matches the percent
        // values published below.
        final Notification.Builder nb = new Notification.Builder(ctx)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(bean.name)
                .setProgress(100, 0, false);
        nm.notify(notifyId, nb.build());

        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // The parent directories are created first so that FileOutputStream can create
                    // the file.
                    file.getParentFile().mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(bean.apkURL).openConnection();
                    // getContentLength returns -1 when the server gives no length. No progress is
                    // then published, and the bar stays at 0 until the end.
                    int total = conn.getContentLength();
                    // An error status such as 404 makes getInputStream throw. That lands in the
                    // catch below and counts as a failed download.
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        int done = 0;
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            done += len;
                            if (total > 0) {
                                // Progress is an integer percentage. For example, 4096 bytes done
                                // out of 8192 publishes 50.
                                publishProgress(done * 100 / total);
                            }
                        }
                    } finally {
                        // Both streams are closed even when a read or write throws, and the output
                        // is closed first.
                        out.close();
                        in.close();
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // The partial file is removed so the exists() check above does not install it
                    // next time.
                    file.delete();
                    return false;
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Reusing the same builder keeps the icon and title. values[0] is the newest
                // percentage published.
                nm.notify(notifyId, nb.setProgress(100, values[0], false).build());
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // A maximum of 0 with indeterminate off removes the bar, leaving only the result
                // text.
                nb.setProgress(0, 0, false).setContentText(ctx.getString(
                        success ? R.string.download_success : R.string.download_failed));
                nm.notify(notifyId, nb.build());
                // The listener hears the result only after the notification has been updated.
                // Install happens only on success, and only when install is true.
                if (!success) {
                    if (listener != null) {
                        listener.onDownloadError();
                    }
                    return;
                }
                if (listener != null) {
                    listener.onDownloadSuccess();
                }
                if (install) {
                    installApk(ctx, file);
                }
            }
        }.execute();
    }

    /**
     * Opens the file with the package-archive MIME type so the system installer handles it.
     * launchApp adds the new-task flag, so a context that is not an Activity can start it.
     */
    private static void installApk(Context ctx, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        CtxUtil.launchApp(ctx, intent);
    }
}
