package com.ixdetro.util;

import android.util.Log;

import com.ixdetro.picasso.Const;

public class LogUtil {

    /**
     * Logs only while Const.PARAMS.DEBUG is on.
     */
    public static void i(String tag, String msg) {
        if (Const.PARAMS.DEBUG) {
            Log.i(tag, msg);
        }
    }
}
