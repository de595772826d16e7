/*
 * Groups app-wide values: a download path template filled in with an id, and debug and API host
 * fields that are not final, so code such as the tests reassigns them at run time.
 */
package com.ixdetro.picasso;

import android.os.Environment;

public class Const {

    public static class Dir {
        /**
         * Downloaded apks, one file per AppBean id.
         */
        public static final String AD_APK_PATH = Environment.getExternalStorageDirectory()
                + "/androidesk/apk/%s.apk";
    }

    public static class PARAMS {
        public static boolean DEBUG = false;
    }

    public static class URL {
        public static String HOST_MAIN = "http://api.example/v1";
        public static String HOST_MAIN_V2 = "http://api.example/v2";
    }
}
