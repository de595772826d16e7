/*
 * Stores ints and booleans in one private preferences file named after the app package. Getters
 * return def for a key that has no value. Putters use apply, which updates the in-memory values at
 * once and writes to disk in the background.
 */
package com.ixdetro.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {

    private static SharedPreferences getPref(Context ctx) {
        return ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
    }

    public static int getInt(Context ctx, String key, int def) {
        return getPref(ctx).getInt(key, def);
    }

    public static void putInt(Context ctx, String key, int value) {
        getPref(ctx).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context ctx, String key, boolean def) {
        return getPref(ctx).getBoolean(key, def);
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        getPref(ctx).edit().putBoolean(key, value).apply();
    }
}
