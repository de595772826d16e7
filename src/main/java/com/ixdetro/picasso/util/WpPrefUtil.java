/*
 * Reads and writes one boolean preference through PrefUtil, under a single key shared by the
 * getter and the setter.
 */
package com.ixdetro.picasso.util;

import android.content.Context;

import com.ixdetro.util.PrefUtil;

public class WpPrefUtil {
    private static final String KEY_SHOW_TIME_RANK = "key_show_time_rank";

    /**
     * Whether wallpapers show their date and time.
     */
    public static boolean showTimeRank(Context ctx, boolean def) {
        // def is returned until setShowTimeRank has stored a value.
        return PrefUtil.getBoolean(ctx, KEY_SHOW_TIME_RANK, def);
    }

    public static void setShowTimeRank(Context ctx, boolean show) {
        PrefUtil.putBoolean(ctx, KEY_SHOW_TIME_RANK, show);
    }
}
