/*
 * Pins the behaviour of AvatarTransferUtil.showTransferDialog, a gate that either calls the
 * listener with the position right away or shows a dialog first. Each test begins with no online
 * value for open_transfer_avatar_count and a fresh activity. With no value, the first 100 calls
 * pass straight through. With "1", the second call shows a dialog, and with "0" the first one
 * does. The dialog's text and its negative button depend on whether com.ants.avatar is installed.
 * Continuing, cancelling and the saved checkbox decide whether the listener runs and whether later
 * calls skip the dialog.
 */
package com.ixdetro.picasso.util.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import com.androidesk.R;
import com.ixdetro.TestSupport;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AvatarTransferUtilTest {
    /**
     * Records each position passed to the listener, in order. Every call here passes 7, so the
     * list's size counts the continuations.
     */
    private final List<Integer> continued = new ArrayList<Integer>();
    private final AvatarTransferUtil.OnContinueListener listener = continued::add;
    private Activity activity;

    @Before
    public void setUp() {
        // Clears the online value so every test starts from the default behaviour.
        MobclickAgent.setConfigParams("open_transfer_avatar_count", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Calls the gate with position 7 and returns the dialog it shows, or null.
     */
    private Dialog call() {
        // Resets the recorded dialogs, so that getLatestDialog returns null when this call shows
        // none.
        ShadowDialog.reset();
        AvatarTransferUtil.showTransferDialog(activity, 7, listener);
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void continuesAtOnceForTheFirst100CallsWithoutOnlineConfig() {
        // The count carries across calls in the same test. Calls 1 to 100 continue without a
        // dialog, and call 101 shows one without continuing.
        for (int i = 0; i < 100; i++) {
            assertNull(call());
        }
        assertEquals(100, continued.size());
        assertTrue(call().isShowing());
        assertEquals(100, continued.size());
    }

    @Test
    public void installDialogDownloadsTheAppAndContinues() {
        // With "1", the first call continues and the second shows the install dialog, since the
        // avatar app is absent.
        MobclickAgent.setConfigParams("open_transfer_avatar_count", "1");
        call();
        Dialog dialog = call();
        assertEquals(activity.getString(R.string.transfer_notice_install_avatar_desc), message(dialog));
        // The negative button on the install dialog closes it, continues (the second 7) and posts
        // one download notification.
        dialog.findViewById(R.id.dialog_negative).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(7, 7), continued);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void openDialogLaunchesTheInstalledAppWithoutContinuing() throws Exception {
        // When the app is installed, the dialog shows the open text instead of the install text.
        TestSupport.install("com.ants.avatar");
        MobclickAgent.setConfigParams("open_transfer_avatar_count", "0");
        Dialog dialog = call();
        assertEquals(activity.getString(R.string.transfer_notice_avatar_desc), message(dialog));
        // The negative button here starts the installed app and does not call the listener.
        dialog.findViewById(R.id.dialog_negative).performClick();
        assertEquals("com.ants.avatar", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(continued.isEmpty());
    }

    @Test
    public void continueSavesTheCheckboxAndCancelDoesNothing() {
        MobclickAgent.setConfigParams("open_transfer_avatar_count", "0");
        // Cancelling the dialog does not continue.
        call().cancel();
        assertTrue(continued.isEmpty());

        call().findViewById(R.id.dialog_positive).performClick();
        assertEquals(List.of(7), continued);

        Dialog dialog = call();
        ((CheckBox) dialog.findViewById(R.id.transfer_live_cb)).setChecked(true);
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertEquals(List.of(7, 7), continued);

        assertNull(call());
        assertEquals(List.of(7, 7, 7), continued);
    }
}
