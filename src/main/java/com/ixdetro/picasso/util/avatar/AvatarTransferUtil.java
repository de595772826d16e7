/*
 * Decides whether a tapped item goes ahead at once or first shows a prompt about a separate avatar
 * app, and handles that prompt. showTransferDialog bumps a persisted click counter and compares
 * the old value with a threshold from online config. Below the threshold, or when the user earlier
 * ticked the no-more-notice box, it calls the OnContinueListener straight away. Otherwise it shows
 * an open-app dialog or an install dialog, depending on whether the package is installed. Both
 * dialogs use a checkbox view from createSaveChooseView, whose state saveChose stores only when
 * Continue is pressed, and the install path hands the APK download to ApkDownUtil.
 */
package com.ixdetro.picasso.util.avatar;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.AppBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UmengAnaUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class AvatarTransferUtil {
    private static final String tag = AvatarTransferUtil.class.getSimpleName();
    /**
     * Package name checked with CtxUtil.isAppInstalled to pick the dialog, and launched by the
     * Open button.
     */
    private static final String AVATAR_APP_PKG = "com.ants.avatar";
    /**
     * Preference key holding the checkbox state; once it is true, showTransferDialog skips both
     * dialogs and continues directly.
     */
    private static final String KEY_CONTINUE_AVATAR = "key_transfer_open_avatar";

    /**
     * Source URL of the APK that downloadApkHttp passes to ApkDownUtil.
     */
    private static final String AVATAR_DOWNLOAD_URL = "https://cdn.example/third_apk/Avatar-release-picasso.apk";

    /**
     * Overload that uses the default checkbox label.
     */
    private static View createSaveChooseView(Context ctx, int resid) {
        return createSaveChooseView(ctx, resid, R.string.transfer_save_choose);
    }

    /**
     * Inflates the checkbox-and-message layout. A resid of -1 hides the message TextView, which
     * both dialogs rely on because their text comes from builder.setMessage instead. The CheckBox
     * id set here is the one saveChose later looks up.
     */
    private static View createSaveChooseView(Context ctx, int resid, int choseStringResId) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.transfer_live_msg_layout, null);
        CheckBox checkBox = view.findViewById(R.id.transfer_live_cb);
        checkBox.setText(ctx.getResources().getString(choseStringResId));
        TextView msgTv = view.findViewById(R.id.transfer_live_tv);
        if (resid != -1) {
            msgTv.setText(ctx.getResources().getText(resid));
        } else {
            msgTv.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Entry point for each item tap; position is passed back unchanged to listener.onContinue, and
     * a null listener is tolerated on every path.
     */
    public static void showTransferDialog(Context context, int position, OnContinueListener listener) {
        String umengConfigKey = "open_transfer_avatar_count";
        String openAvatarTransferCount = UmengOnlineUtil.getConfigParam(context, umengConfigKey);
        LogUtil.i(tag, "openAvatarTransferCount === " + openAvatarTransferCount);

        // A missing or non-numeric online config value falls back to a threshold of 100.
        if (TextUtils.isEmpty(openAvatarTransferCount) || !TextUtils.isDigitsOnly(openAvatarTransferCount)) {
            openAvatarTransferCount = "100";
        }
        String setCountKey = "click_item_count";
        int setCount = PrefUtil.getInt(context, setCountKey, 0);
        // The counter is stored already incremented before the comparison, so it advances on every
        // call, including calls that end up showing a dialog.
        PrefUtil.putInt(context, setCountKey, setCount + 1);
        LogUtil.i(tag, "setCount === " + setCount);
        // Compares the count from before the increment. With a threshold of 100, calls that read 0
        // through 99 continue directly, and the 101st call is the first that can prompt. A
        // threshold of 0 can prompt from the very first call.
        if (setCount < Integer.parseInt(openAvatarTransferCount)) {
            if (listener != null) {
                listener.onContinue(position);
            }
            return;
        }
        // This flag is written only by the Continue buttons through saveChose; once it is true,
        // the prompt never appears again.
        boolean noMoreNotice = PrefUtil.getBoolean(context, KEY_CONTINUE_AVATAR,
                false);
        if (noMoreNotice) {
            if (listener != null) {
                listener.onContinue(position);
            }
        } else {
            UmengAnaUtil.anaTransferAvatarOp(context, "dialog_show");
            if (CtxUtil.isAppInstalled(context, AVATAR_APP_PKG)) {
                // 打开AVATAR APP
                showOpenAppDialog(context, position, listener);
            } else {
                // 安装AVATAR APP
                showInstallDialog(context, position, listener);
            }
        }
    }

    /**
     * Dialog used when the app is installed. The highlighted Open button launches the app and does
     * not call the listener, so the tapped item's action does not run. Continue records the
     * checkbox and then proceeds.
     */
    private static void showOpenAppDialog(final Context context, final int position,
                                          final OnContinueListener listener) {

        final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
                context);
        builder.setTitle(R.string.notice);
        builder.setMessage(R.string.transfer_notice_avatar_desc);
        builder.setCancelable(true);
        builder.setCancelWithTouchOutside(true);
        int choiseStringResId = R.string.transfer_save_choose_nonotice;
        View view = createSaveChooseView(context, -1, choiseStringResId);
        builder.setView(view);

        builder.setNegativeButton(
                R.string.transfer_dialog_open,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        UmengAnaUtil.anaTransferAvatarOp(context, "dialog_open");
                        // 打开AVATAR APP
                        try {
                            // Launch failures, whether Exceptions or Errors, become a failure
                            // toast instead of propagating out of the click handler.
                            CtxUtil.launchAppFromPackage(context,
                                    AVATAR_APP_PKG);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(context, R.string.op_failed);
                        } catch (Error e) {
                            e.printStackTrace();
                            ToastUtil.showToast(context, R.string.op_failed);
                        }
                    }

                });
        builder.setNegativeButtonSelected(true);
        builder.setPositiveButton(
                R.string.transfer_dialog_continue,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Reads the checkbox from the builder's view. Only this button stores it,
                        // so ticking the box and then choosing Open, or cancelling, saves nothing.
                        saveChose(builder.getView(), KEY_CONTINUE_AVATAR);

                        UmengAnaUtil.anaTransferAvatarOp(context, "dialog_open_continue");
                        if (listener != null) {
                            listener.onContinue(position);
                        }
                    }

                }
        );

        builder.show();
    }

    /**
     * Same layout as showOpenAppDialog, but the highlighted button starts the download and then
     * also continues with the item's action.
     */
    private static void showInstallDialog(final Context context, final int position,
                                          final OnContinueListener listener) {
        final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
                context);
        builder.setTitle(R.string.notice);
        builder.setMessage(R.string.transfer_notice_install_avatar_desc);
        builder.setCancelable(true);
        builder.setCancelWithTouchOutside(true);
        int choiseStringResId = R.string.transfer_save_choose_nonotice;
        View view = createSaveChooseView(context, -1, choiseStringResId);
        builder.setView(view);

        builder.setNegativeButton(
                R.string.transfer_dialog_download,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        UmengAnaUtil.anaTransferAvatarOp(context, "dialog_download");
                        // 下载AVATAR APP
                        try {
                            // downloadApkHttp catches its own Exceptions, so these catch blocks
                            // mostly see Errors or failures thrown by the listener. If the
                            // download setup fails inside that method, the listener still runs.
                            downloadApkHttp(context);
                            if (listener != null) {
                                listener.onContinue(position);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(context, R.string.op_failed);
                        } catch (Error e) {
                            e.printStackTrace();
                            ToastUtil.showToast(context, R.string.op_failed);
                        }
                    }

                });
        builder.setNegativeButtonSelected(true);
        builder.setPositiveButton(
                R.string.transfer_dialog_continue,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        saveChose(builder.getView(), KEY_CONTINUE_AVATAR);
                        UmengAnaUtil.anaTransferAvatarOp(context, "dialog_install_continue");
                        if (listener != null) {
                            listener.onContinue(position);
                        }
                    }

                }
        );
        builder.show();
    }

    /**
     * Stores the checkbox state under key; a null view or a missing checkbox leaves the stored
     * value unchanged.
     */
    private static void saveChose(View view, String key) {
        if (view != null) {
            LogUtil.i(tag, "is suppprt view = " + view);
            if (view.findViewById(R.id.transfer_live_cb) != null) {
                CheckBox checkBox = view.findViewById(R.id.transfer_live_cb);
                if (checkBox != null) {
                    PrefUtil.putBoolean(view.getContext(), key, checkBox.isChecked());
                }
            }
        }
    }

    /**
     * 下载apk并在通知栏显示进度
     */
    private static void downloadApkHttp(final Context ctx) {
        try {
            final AppBean appBean = new AppBean();
            appBean.apkURL = AVATAR_DOWNLOAD_URL;
            appBean.name = "哈喽头像";
            // The id joins the display name with the version code CtxUtil reports for ctx; for
            // example, a code of 120 gives the name followed by 120. That id is formatted into
            // Const.Dir.AD_APK_PATH to name the saved file.
            appBean.id = appBean.name + CtxUtil.getVersionCode(ctx);

            //如果存在先删除
            final File appSaveFile = new File(String.format(Const.Dir.AD_APK_PATH, appBean.id));
            // Any earlier file at that path is removed before the download starts; the result of
            // delete is ignored.
            if (appSaveFile.exists()) {
                appSaveFile.delete();
            }

            appBean.installType = "app_ad_installed";
            // Runs the download through ApkDownUtil with a notification. Only the start and
            // success callbacks report events, each under the same name to both AnalysisUtil and
            // the Umeng agent; the other callbacks do nothing.
            ApkDownUtil.downApkWithNotification(ctx, appBean, false, true,
                    new ApkDownUtil.DownloadApkListener() {
                        @Override
                        public void onStartDownload() {
                            AnalysisUtil.eventHasEventURL(
                                    "splash_app_start_download",
                                    appBean.apkURL);
                            MobclickAgent.onEvent(ctx,
                                    "splash_app_start_download");
                        }

                        @Override
                        public void onLocalExistInstall() {

                        }

                        @Override
                        public void onDownloadSuccess() {
                            AnalysisUtil.eventHasEventURL(
                                    "splash_app_start_success",
                                    appBean.apkURL);
                            MobclickAgent.onEvent(ctx,
                                    "splash_app_start_success");
                        }

                        @Override
                        public void onDownloadStop() {
                        }

                        @Override
                        public void onDownloadError() {
                        }
                    });
        } catch (Exception e) {
            // Any exception while preparing the download is only logged, so the caller cannot tell
            // that it failed.
            e.printStackTrace();
        }
    }

    /**
     * Callback that receives the position given to showTransferDialog, called whenever the item's
     * action should go ahead.
     */
    public interface OnContinueListener {
        /**
         * 继续已经进行操作
         */
        void onContinue(int position);
    }
}
