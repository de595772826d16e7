/*
 * Reads version, channel and OS details, tells whether a package is installed, and starts
 * activities as new tasks. Lookups about this app return an empty string or 0 when the package
 * manager cannot find its own package.
 */
package com.ixdetro.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

public class CtxUtil {

    public static String getVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The UMENG_CHANNEL meta-data of the manifest.
     */
    public static String getUmengChannel(Context ctx) {
        try {
            return ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getEngineVersionName(Context ctx) {
        return Build.VERSION.RELEASE;
    }

    public static int getEngineVersionCode(Context ctx) {
        return Build.VERSION.SDK_INT;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, and that is turned into
     * false.
     */
    public static boolean isAppInstalled(Context ctx, String pkg) {
        try {
            ctx.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the intent as a new task. A null intent (an app that is not installed) throws.
     */
    public static void launchApp(Context ctx, Intent intent) {
        // The new-task flag lets contexts that are not an Activity start the intent. The flag is
        // added to the caller's own intent object.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static void launchAppFromPackage(Context ctx, String pkg) {
        // Resolves the package's launcher entry, which TestSupport.install registers in tests.
        launchApp(ctx, ctx.getPackageManager().getLaunchIntentForPackage(pkg));
    }
}
