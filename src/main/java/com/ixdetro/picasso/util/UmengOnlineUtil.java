package com.ixdetro.picasso.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengOnlineUtil {

    /**
     * The online config value of key, or null when none is set.
     */
    public static String getConfigParam(Context ctx, String key) {
        return MobclickAgent.getConfigParams(ctx, key);
    }
}
