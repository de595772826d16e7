/*
 * Runs an update check in two phases. doInBackground fetches HOST_MAIN/version on a worker thread
 * and parses the body as JSON. onPostExecute then compares the versionCode on the main thread. A
 * failed fetch, or a code that is not greater than the installed one, ends with a toast unless
 * silent is set. A newer code shows an alert whose update button hands an AppBean to ApkDownUtil
 * for download and install.
 */
package com.ixdetro.picasso.task.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.AppBean;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Asks the version server for the newest version and offers an update when it is newer than
 * this app. silent keeps the up-to-date and failure toasts quiet.
 */
public class VersionCheckTask extends AsyncTask<Void, Void, JSONObject> {
    private final Context mContext;
    private final boolean mSilent;

    public VersionCheckTask(Context ctx, boolean silent) {
        mContext = ctx;
        mSilent = silent;
    }

    /**
     * Returns {versionCode, versionName, apkURL, desc}, or null when the check failed.
     */
    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            // HOST_MAIN is read when the task runs, so a host changed at run time is used by the
            // next check.
            InputStream in = new URL(Const.URL.HOST_MAIN + "/version").openStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                // The whole body is buffered, then decoded as UTF-8 and parsed. Any exception,
                // whether from the network or from parsing, ends in the null return below.
                return new JSONObject(out.toString("UTF-8"));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(final JSONObject version) {
        if (version == null) {
            if (!mSilent) {
                ToastUtil.showToast(mContext, R.string.version_check_failed);
            }
            return;
        }
        // optInt gives 0 when versionCode is missing, so such a reply counts as not newer. With
        // version 1 installed, a server code of 2 opens the dialog and a code of 1 gives the
        // up-to-date toast.
        if (version.optInt("versionCode") <= CtxUtil.getVersionCode(mContext)) {
            if (!mSilent) {
                ToastUtil.showToast(mContext, R.string.version_latest);
            }
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setTitle(mContext.getString(R.string.version_found, version.optString("versionName")));
        alert.setMessage(version.optString("desc"));
        alert.setPositiveButton(R.string.version_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppBean appBean = new AppBean();
                appBean.apkURL = version.optString("apkURL");
                appBean.name = mContext.getString(R.string.app_name);
                // The id is the app name followed by the code, such as the name plus "2". The apk
                // path is built from this id, so each version gets its own file. If that file
                // already exists, it is installed without a new download.
                appBean.id = appBean.name + version.optInt("versionCode");
                // The start toast is shown (silent is false), the apk is installed after the
                // download, and no progress listener is passed.
                ApkDownUtil.downApkWithNotification(mContext, appBean, false, true, null);
            }
        });
        // A null listener means cancel only closes the alert.
        alert.setNegativeButton(R.string.cancel, null);
        alert.show();
    }
}
