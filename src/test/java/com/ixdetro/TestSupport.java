/*
 * Registers a fake launchable app in Robolectric's package manager for the tests. The activity
 * pkg.Main and its MAIN plus LAUNCHER filter are added in separate calls, and both must be present
 * before a launch intent for pkg resolves to pkg.Main.
 */
package com.ixdetro;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;

public class TestSupport {

    /**
     * Installs pkg with one launcher activity, so that getLaunchIntentForPackage finds it.
     */
    public static void install(String pkg) throws Exception {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }
}
