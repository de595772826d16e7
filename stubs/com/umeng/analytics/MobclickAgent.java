/*
 * Stand-in for Umeng's analytics and online-config SDK, which no registry serves. Events go to
 * the log; online parameters are those that setConfigParams put, none unless a test sets one.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    private static final Map<String, String> sConfigParams = new HashMap<String, String>();

    public static void onEvent(Context ctx, String eventId) {
        Log.i("MobclickAgent", eventId);
    }

    public static String getConfigParams(Context ctx, String key) {
        return sConfigParams.get(key);
    }

    public static void setConfigParams(String key, String value) {
        sConfigParams.put(key, value);
    }
}
