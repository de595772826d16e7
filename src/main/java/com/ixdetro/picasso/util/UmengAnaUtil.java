/*
 * Sends an analytics event named transfer_avatar_ followed by the given action.
 */
package com.ixdetro.picasso.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengAnaUtil {

    public static void anaTransferAvatarOp(Context ctx, String op) {
        MobclickAgent.onEvent(ctx, "transfer_avatar_" + op);
    }
}
