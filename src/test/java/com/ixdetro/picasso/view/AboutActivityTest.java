/*
 * Drives AboutActivity under Robolectric and pins its behaviour: the launcher route to it, its
 * header, the social links, the version check and apk download against a local HTTP server,
 * rating, and the hidden tap counters. setUp resets the debug flag, makes AsyncTasks run on the
 * calling thread, builds a fresh activity and binds a server to a free loopback port, which
 * tearDown stops. serve also points HOST_MAIN at that server. tap and press drain the main looper,
 * so posted results are in place before assertions.
 */
package com.ixdetro.picasso.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.ClipboardManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidesk.R;
import com.ixdetro.TestSupport;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.util.WpPrefUtil;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AboutActivity activity;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // DEBUG is static and some tests turn it on, so it is switched off here to give each test
        // the same start.
        Const.PARAMS.DEBUG = false;
        // Running the executor's work inline makes doInBackground run inside the click.
        // onPostExecute is still posted to the main looper, and the idle calls below run it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the server's default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // base uses the port actually bound, which is known only after create.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Serves the bodies by path, 404 for any other path.
     */
    private void serve(Map<String, String> pages) {
        // The "/" context catches every request path, so the map alone decides between 200 and
        // 404.
        server.createContext("/", exchange -> {
            String body = pages.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // For this server, -1 means a response with no body and a positive value means a body
            // of exactly that length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Version checks now request base/v1/version from this server.
        Const.URL.HOST_MAIN = base + "/v1";
    }

    /**
     * For example, version(2, "/app.apk") gives versionCode 2, versionName "2.0" and an apkURL on
     * this server. desc holds text that is not ASCII, so the UTF-8 decoding is exercised.
     */
    private String version(int code, String apk) {
        return "{\"versionCode\":" + code + ",\"versionName\":\"" + code + ".0\",\"apkURL\":\""
                + base + apk + "\",\"desc\":\"新功能\"}";
    }

    private void tap(int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
        // Idling after all the clicks runs whatever they posted, including onPostExecute of any
        // task they started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses a button of the latest AlertDialog and runs what it posts.
     */
    private AlertDialog press(int which) {
        // The alert must already be showing for getButton to return its buttons.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return alert;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String clipboard() {
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }

    /**
     * Each call takes the next recorded start, and returns null once none are left.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private String notificationText() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the content text of the first posted notification, where ApkDownUtil writes the
        // download result.
        return shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void launcherClickOpensAbout() {
        // The app's launcher intent resolves to HomeActivity, whose only content child is the
        // button that starts About.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.androidesk");
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsIconDescriptionAndVersionOrNoVersion() {
        assertNotNull(((ImageView) activity.findViewById(R.id.app_icon)).getDrawable());
        assertEquals(activity.getString(R.string.app_desc), text(R.id.app_desc));
        // The test app's versionName is 1.0, shown as "V1.0". With versionName null, the field is
        // empty.
        assertEquals("V1.0", text(R.id.app_version));
        // The activity is rebuilt because it reads the package info only when it is created.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.androidesk").versionName = null;
        activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("", text(R.id.app_version));
    }

    @Test
    public void backBarCloses() {
        tap(R.id.back_layout, 1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weiboButtonsOpenTheirPagesInTheWebScreen() {
        tap(R.id.app_sina_weibo_link, 1);
        // WebActivity is built from the started intent to check the address its WebView actually
        // loads.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, started()).setup().get();
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://weibo.example/wallpaper_app?topnav=1&wvr=5&topsug=1", shadowOf(page).getLastLoadedUrl());
        tap(R.id.app_tencent_weibo_link, 1);
        Intent intent = started();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://tqq.example/wallpaper_app", intent.getStringExtra("url"));
    }

    @Test
    public void qqCopiesTheChosenNumberAndSaysWhenQqIsMissing() {
        tap(R.id.app_qq_link, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.dialog_choices)).getChildAt(1).performClick();
        // Picking the second radio button and confirming copies the second number. When nothing
        // else is picked, the first item is checked and the first number is copied, as in the next
        // test.
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("100000002", clipboard());
        // Two toasts are shown: the copy tip, then the QQ-missing message as the latest one,
        // because QQ is not installed.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.qq_copyed_tip)));
        assertEquals(activity.getString(R.string.goto_qq_fail_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqOpensWhenInstalledAndCancelCloses() throws Exception {
        TestSupport.install("com.tencent.mobileqq");
        tap(R.id.app_qq_link, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals("100000001", clipboard());
        assertEquals("com.tencent.mobileqq", started().getComponent().getPackageName());

        tap(R.id.app_qq_link, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_negative).performClick();
        assertFalse(dialog.isShowing());
        // The negative button only closes the dialog, so no activity is started.
        assertNull(started());
    }

    @Test
    public void weixinCopiesTheNameAndOpensWeixinOrSaysItCannot() throws Exception {
        tap(R.id.app_weixin_link, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // The clipboard receives the account name even when Weixin is missing, and only the toast
        // reports that it cannot be opened.
        assertEquals("安卓壁纸", clipboard());
        assertEquals(activity.getString(R.string.goto_wx_fail_tip), ShadowToast.getTextOfLatestToast());

        TestSupport.install("com.tencent.mm");
        tap(R.id.app_weixin_link, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals("com.tencent.mm", started().getComponent().getPackageName());

        tap(R.id.app_weixin_link, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_negative).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void newerVersionDownloadsTheApkAndOpensTheInstaller() throws Exception {
        // With DEBUG on, LogUtil writes the AnalysisUtil events to the log, where ShadowLog can
        // read them.
        Const.PARAMS.DEBUG = true;
        // Version 2 is greater than the installed 1, so the update alert appears.
        serve(Map.of("/v1/version", version(2, "/app.apk"), "/app.apk", "apk bytes"));
        tap(R.id.check_btn, 1);
        assertEquals("version_check", ShadowLog.getLogsForTag("AnalysisUtil").get(0).msg);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.version_found, "2.0"), shadowOf(alert).getTitle());
        // The positive button starts the download. With the inline executor and the idle in press,
        // the download, notification and installer start are all done after this line.
        press(DialogInterface.BUTTON_POSITIVE);

        Intent install = started();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent points at the file the download wrote, and that file holds exactly
        // the served bytes.
        assertEquals("apk bytes", Files.readString(new File(install.getData().getPath()).toPath()));
        assertEquals(activity.getString(R.string.download_success), notificationText());
    }

    @Test
    public void failedDownloadRemovesTheFileAndTellsTheNotification() {
        // The missing apk path returns 404, so the download fails.
        serve(Map.of("/v1/version", version(3, "/missing.apk")));
        tap(R.id.check_btn, 1);
        press(DialogInterface.BUTTON_POSITIVE);

        assertNull(started());
        // The file name follows VersionCheckTask's id, the app name plus "3". The file must have
        // been deleted after the failure.
        assertFalse(new File(String.format(Const.Dir.AD_APK_PATH, activity.getString(R.string.app_name) + 3)).exists());
        assertEquals(activity.getString(R.string.download_failed), notificationText());
    }

    @Test
    public void sameVersionIsUpToDateAndUnreachableServerFails() {
        // Version 1 equals the installed code, so there is no alert, only the up-to-date toast.
        serve(Map.of("/v1/version", version(1, "/app.apk")));
        tap(R.id.check_btn, 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.version_latest), ShadowToast.getTextOfLatestToast());

        // Once the server is stopped, the connection fails and the fetch returns null, which gives
        // the failure toast.
        server.stop(0);
        tap(R.id.check_btn, 1);
        assertEquals(activity.getString(R.string.version_check_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateOpensTheMarketOrAmazonOrSaysThereIsNoMarket() {
        Const.PARAMS.DEBUG = true;
        // checkActivities(true) makes startActivity throw for intents that resolve to no activity,
        // which drives the no-market path on the first tap.
        shadowOf(app).checkActivities(true);
        tap(R.id.rate_btn, 1);
        // The event label is the activity's simple name.
        assertEquals("comment_app AboutActivity", ShadowLog.getLogsForTag("AnalysisUtil").get(0).msg);
        assertEquals(activity.getString(R.string.system_no_found_market), ShadowToast.getTextOfLatestToast());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.androidesk"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "market";
        info.activityInfo.name = "market.Details";
        // After a resolver is registered for the market address, the next tap starts that intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, info);
        tap(R.id.rate_btn, 1);
        assertEquals(market.getData(), started().getData());

        // With the channel set to Amazon, the tap opens the Amazon store page in WebActivity
        // instead of using the market intent.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.androidesk")
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "Amazon");
        tap(R.id.rate_btn, 1);
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.androidesk", started().getStringExtra("url"));
    }

    @Test
    public void twelfthTapOnTheDescriptionFlipsTheDateSetting() {
        // Eleven taps do nothing, and the twelfth turns the setting on with a toast. The next flip
        // comes after only 11 more taps, 23 in all, so the count is not restarted at zero by the
        // first flip.
        tap(R.id.app_desc, 11);
        assertNull(ShadowToast.getLatestToast());
        tap(R.id.app_desc, 1);
        assertTrue(WpPrefUtil.showTimeRank(activity, false));
        assertEquals("显示壁纸日期跟时间", ShadowToast.getTextOfLatestToast());
        tap(R.id.app_desc, 11);
        assertFalse(WpPrefUtil.showTimeRank(activity, true));
        assertEquals("隐藏壁纸日期时间", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sixthTapOnTheIconShowsChannelVersionAndEngine() {
        // Five taps show nothing. The sixth shows a toast with the channel, the version name, the
        // OS release and the API level.
        tap(R.id.app_icon, 5);
        assertNull(ShadowToast.getLatestToast());
        tap(R.id.app_icon, 1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("channel = androidesk 1.0 engine = "
                + Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT));
    }

    @Test
    public void twelfthTapOnTheIconTurnsOnLogsAndPointsTheApiAtTheServerEntered() {
        // Twelve taps turn logging on and open a dialog asking for a server address.
        tap(R.id.app_icon, 12);
        assertTrue(Const.PARAMS.DEBUG);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("http://localhost:8000");
        // Confirming with an address sets both hosts to it plus /v1 and /v2, and starts a refresh
        // intent that HomeActivity accepts.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://localhost:8000/v1", Const.URL.HOST_MAIN);
        assertEquals("http://localhost:8000/v2", Const.URL.HOST_MAIN_V2);
        Intent home = started();
        assertEquals("com.androidesk._action_refresh", home.getAction());
        assertNotNull(Robolectric.buildActivity(HomeActivity.class, home).setup().get());

        // Eleven more taps reopen the dialog. Confirming with empty input shows a toast and
        // restores the production v1 host.
        tap(R.id.app_icon, 11);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("输入内容为空，将使用正式地址", ShadowToast.getTextOfLatestToast());
        assertEquals("http://api.example/v1", Const.URL.HOST_MAIN);

        tap(R.id.app_icon, 11);
        // The negative button switches HOST_MAIN_V2 to the test host.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("http://test.api.example/v2", Const.URL.HOST_MAIN_V2);

        tap(R.id.app_icon, 11);
        // The neutral button only closes the dialog. One more tap after it turns logging off.
        assertFalse(press(DialogInterface.BUTTON_NEUTRAL).isShowing());
        tap(R.id.app_icon, 1);
        assertFalse(Const.PARAMS.DEBUG);
    }
}
