package com.ixdetro.picasso.util;

import com.ixdetro.util.LogUtil;

/**
 * Writes analytics events to the log; no analytics server is contacted.
 */
public class AnalysisUtil {
    private static final String tag = AnalysisUtil.class.getSimpleName();

    public static void event(String id) {
        LogUtil.i(tag, id);
    }

    public static void event(String id, String label) {
        LogUtil.i(tag, id + " " + label);
    }

    public static void eventHasEventURL(String id, String url) {
        LogUtil.i(tag, id + " " + url);
    }
}
