/*
 * Launches the app's start activity under Robolectric, clicks the first child of its content view
 * and opens the activity that click started. open builds a set-up activity from an intent's
 * component and prints its views through print, which walks depth-first and prints only leaves.
 * The second open needs the click to have started an activity.
 */
package com.ixdetro.picasso.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric: opens the manifest's launcher, clicks it to open the About
 * screen and prints what each screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.androidesk");
        Activity home = open(launch);
        ViewGroup content = (ViewGroup) home.findViewById(android.R.id.content);
        // The click records the started intent that the home activity's shadow hands back below.
        content.getChildAt(0).performClick();
        open(shadowOf(home).getNextStartedActivity());
    }

    private static Activity open(Intent intent) throws Exception {
        // asSubclass makes a component that is not an Activity fail here with ClassCastException.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() runs create, start, resume and visible, so the views exist before printing.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        System.out.println("== " + cls.getSimpleName());
        print(activity.findViewById(android.R.id.content));
        return activity;
    }

    private static void print(View view) {
        // Groups print no line themselves; leaves print in child order, TextViews with their text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
            return;
        }
        System.out.println("  " + view.getClass().getSimpleName()
                + (view instanceof TextView ? ": " + ((TextView) view).getText() : ""));
    }
}
