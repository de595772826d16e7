/*
 * Shows the about screen: a version label, links to social pages and chat groups, a version check
 * and a store rating link, all routed through one onClick switch on view ids. Hidden tap counters
 * sit on the description and on the icon. Repeated taps on the description toggle a stored
 * wallpaper date display preference. Repeated taps on the icon show channel and engine details, or
 * set a debug flag and open a dialog that rewrites the static API host strings in Const.URL and
 * then starts HomeActivity with a refresh action.
 */
package com.ixdetro.picasso.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.task.common.VersionCheckTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.WpPrefUtil;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.ToastUtil;
import com.androidesk.R;

/**
 * 关于界面
 */
public class AboutActivity extends GeneralActivity implements View.OnClickListener {
    private static final String tag = AboutActivity.class.getSimpleName();

    private LinearLayout mBackLayout;
    private ImageView mAppIcon;
    private TextView mDesc;
    private Button mCheckBtn;

    private Button mRateBtn;
    private Button mWeiBoLink;
    private Button mQQLink;
    private Button mWeixinLink;
    private Button mTencentWeiboLink;
    private TextView mAppVersion;

    /**
     * Page opened in WebActivity by the first link button.
     */
    private static final String WB_LINK = "http://weibo.example/wallpaper_app?topnav=1&wvr=5&topsug=1";
    /**
     * Page opened in WebActivity by the app_tencent_weibo_link button.
     */
    private static final String TX_WB_LINK = "http://tqq.example/wallpaper_app";
    /**
     * Package used to get a launch intent after the text is copied in the weixin branch.
     */
    private static final String WX_PACKAGE_NAME = "com.tencent.mm";
    /**
     * Package used to get a launch intent after a number is copied in the QQ branch.
     */
    private static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";

    /**
     * Starts this screen from ctx with no extras.
     */
    public static void launch(Context ctx) {
        Intent intent = new Intent(ctx, AboutActivity.class);
        ctx.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_new);

        initView();
    }

    private void initView() {
        mBackLayout = findViewById(R.id.back_layout);
        mAppIcon = findViewById(R.id.app_icon);
        mCheckBtn = findViewById(R.id.check_btn);
        mRateBtn = findViewById(R.id.rate_btn);
        mDesc = findViewById(R.id.app_desc);
        mAppVersion = findViewById(R.id.app_version);
        mWeiBoLink = findViewById(R.id.app_sina_weibo_link);
        mQQLink = findViewById(R.id.app_qq_link);
        mWeixinLink = findViewById(R.id.app_weixin_link);
        mTencentWeiboLink = findViewById(R.id.app_tencent_weibo_link);
        String version = CtxUtil.getVersionName(this);
        // An empty version name shows nothing rather than a bare V; for example, version name 5.2
        // is shown as V5.2.
        mAppVersion.setText(TextUtils.isEmpty(version) ? "" : "V" + version);

        mBackLayout.setOnClickListener(this);
        mCheckBtn.setOnClickListener(this);
        mRateBtn.setOnClickListener(this);
        mWeiBoLink.setOnClickListener(this);
        mQQLink.setOnClickListener(this);
        mWeixinLink.setOnClickListener(this);
        mTencentWeiboLink.setOnClickListener(this);

        mDesc.setOnClickListener(new View.OnClickListener() {
            private int clickCount = 0;

            @Override
            public void onClick(View v) {
                // clickCount is checked before it is incremented, so the first toggle comes on the
                // 12th tap. After the reset to 0 and the increment it reads 1, so later toggles
                // come every 10 taps.
                if (clickCount == 11) {
                    // Reads the stored flag with false as the default, stores its inverse and
                    // toasts the new state.
                    boolean show = WpPrefUtil.showTimeRank(v.getContext(),
                            false);
                    WpPrefUtil.setShowTimeRank(v.getContext(), !show);

                    ToastUtil.showToast(v.getContext(), !show ? "显示壁纸日期跟时间"
                            : "隐藏壁纸日期时间");

                    clickCount = 0;
                }
                clickCount++;
            }
        });

        // Icon taps drive two independent counters kept in this listener instance, so both start
        // again from 0 whenever initView runs again.
        mAppIcon.setOnClickListener(new View.OnClickListener() {
            private int clickCount = 0;
            private int clickLogCount = 0;

            @Override
            public void onClick(View v) {
                // Same check-then-increment pattern: the details toast first appears on the 6th
                // tap and then every 5th tap.
                if (clickCount == 5) {
                    String channel = "channel = " + CtxUtil.getUmengChannel(AboutActivity.this) + " " + CtxUtil.getVersionName(AboutActivity.this);
                    String engineVersion = " engine = " + CtxUtil.getEngineVersionName(AboutActivity.this) + " " + CtxUtil.getEngineVersionCode(AboutActivity.this);
                    // The crash part of this toast is always the literal false.
                    String isCrash = " crash = " + false + " test";
                    ToastUtil.showToast(AboutActivity.this,
                            channel + engineVersion + isCrash);
                    clickCount = 0;
                }
                clickCount++;

                // Every icon tap clears the global debug flag. Only the tap that finds
                // clickLogCount at 11 (the 12th, then every 10th) sets it back to true, so the
                // next ordinary tap turns it off again.
                Const.PARAMS.DEBUG = false;
                if (clickLogCount == 11) {
                    ToastUtil.showToast(AboutActivity.this, "show log");
                    clickLogCount = 0;
                    Const.PARAMS.DEBUG = true;

                    showHostEditDialog();
                }
                clickLogCount++;
            }
        });
    }

    /**
     * The dialog is not cancelable, so it closes only through one of its three buttons.
     */
    private void showHostEditDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(AboutActivity.this);

        alert.setCancelable(false);
        alert.setTitle(R.string.notice);
        alert.setMessage("请在输入框内写服务器地址");

        final EditText input = new EditText(AboutActivity.this);
        input.setHint("请输入服务器地址");
        alert.setView(input);

        alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                String value = input.getText().toString();
                if (!TextUtils.isEmpty(value)) {
                    // The typed value is used as the base without any checks; entering a base B
                    // gives B/v1 and B/v2.
                    Const.URL.HOST_MAIN = value + "/v1";
                    Const.URL.HOST_MAIN_V2 = value + "/v2";
                } else {
                    // Empty input restores the production hosts instead of keeping the current
                    // ones.
                    ToastUtil.showToast(AboutActivity.this, "输入内容为空，将使用正式地址");
                    Const.URL.HOST_MAIN = "http://api.example/v1";
                    Const.URL.HOST_MAIN_V2 = "http://api.example/v2";
                }

                // After the hosts change, HomeActivity is started with the refresh action; the
                // Cancel button skips both steps.
                Intent push = new Intent(AboutActivity.this, HomeActivity.class);
                push.setAction("com.androidesk._action_refresh");
                AboutActivity.this.startActivity(push);
            }
        });
        alert.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.setNegativeButton("测试地址", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Points both host strings at the test server, then starts HomeActivity with the
                // same refresh action as the confirm button.
                Const.URL.HOST_MAIN = "http://test.api.example/v1";
                Const.URL.HOST_MAIN_V2 = "http://test.api.example/v2";
                Intent push = new Intent(AboutActivity.this, HomeActivity.class);
                push.setAction("com.androidesk._action_refresh");
                AboutActivity.this.startActivity(push);
            }
        });

        alert.show();
    }

    /**
     * Single handler for the buttons registered in initView; the description and the icon have
     * their own listeners.
     */
    @SuppressWarnings("deprecation")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.app_sina_weibo_link:
                WebActivity.launch(this, WB_LINK);
                break;
            case R.id.app_qq_link: {
                final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
                        AboutActivity.this);
                builder.setTitle(R.string.notice);
                builder.setMessage(R.string.about_us_goto_qq_tip);
                builder.setCancelable(true);
                builder.setPositiveButtonSelected(true);
                // Items shown as single-choice entries; the copy handler copies the first number
                // when which is 0 and the second otherwise.
                String[] about_us_qq = {"用户QQ群:100000001", "投稿QQ:100000002"};
                builder.setSingleChoiceItems(about_us_qq, 0, DeviceUtil.dip2px(
                        this, 120));
                builder.setPositiveButton(R.string.cpoy_tip,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                try {
                                    // Uses the deprecated text ClipboardManager, which is why
                                    // onClick suppresses deprecation warnings.
                                    android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setText(which == 0 ? "100000001" : "100000002");
                                    ToastUtil.showToast(AboutActivity.this,
                                            R.string.qq_copyed_tip);
                                    // getLaunchIntentForPackage returns null when the package is
                                    // not installed. Any exception raised while copying or
                                    // launching ends in the failure toast, possibly after the
                                    // number has already been copied.
                                    Intent qqIntent = getPackageManager()
                                            .getLaunchIntentForPackage(
                                                    QQ_PACKAGE_NAME);
                                    CtxUtil.launchApp(AboutActivity.this, qqIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtil.showToast(AboutActivity.this,
                                            R.string.goto_qq_fail_tip);
                                }
                            }
                        });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
            break;
            case R.id.app_weixin_link: {
                final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
                        AboutActivity.this);
                builder.setTitle(R.string.notice);
                builder.setMessage(R.string.about_us_goto_wx_tip);
                builder.setCancelable(true);
                builder.setPositiveButtonSelected(true);
                builder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                try {
                                    android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    // Copies a fixed text before launching; the same exception
                                    // handling as the QQ branch applies.
                                    cmb.setText("安卓壁纸");
                                    Intent wxIntent = getPackageManager()
                                            .getLaunchIntentForPackage(
                                                    WX_PACKAGE_NAME);
                                    CtxUtil.launchApp(AboutActivity.this, wxIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtil.showToast(AboutActivity.this,
                                            R.string.goto_wx_fail_tip);
                                }
                            }
                        });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
            break;
            case R.id.app_tencent_weibo_link:
                WebActivity.launch(this, TX_WB_LINK);
                break;
            case R.id.check_btn:
                AnalysisUtil.event("version_check");
                // Each tap starts a new VersionCheckTask.
                new VersionCheckTask(this, false)
                        .execute();
                break;
            case R.id.rate_btn:
                AnalysisUtil.event("comment_app", tag);

                try {
                    // The one channel compared here opens its store page in WebActivity, and every
                    // other channel fires a market: intent. Any exception, including one from the
                    // channel lookup or from no activity handling market:, shows the no-market
                    // toast.
                    if (CtxUtil.getUmengChannel(this).equalsIgnoreCase("amazon")) {
                        WebActivity.launch(this, "http://www.amazon.com/gp/mas/dl/android?p=com.androidesk");
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=com.androidesk"));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AboutActivity.this,
                            R.string.system_no_found_market, Toast.LENGTH_SHORT)
                            .show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * These lifecycle overrides only delegate to GeneralActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
