/*
 * Resolves the channel name once from ChannelConfig into the static CHANNEL, which stays DEBUG
 * when no string is found.
 */
package com.sollanor.fuport.common.utlis;

import android.content.Context;
import android.text.TextUtils;

public final class ChannelUtils {
    public static String CHANNEL = "DEBUG";
    private static boolean mInited = false;

    public static void init(Context context) {
        if (!mInited) {
            ChannelConfig instance = ChannelConfig.getInstance(context);
            String str = "DEBUG";
            Object value = instance.getValue("channel");
            if (value instanceof String) {
                str = (String) value;
            }
            if (!TextUtils.isEmpty(str)) {
                CHANNEL = str;
            }
            // Checks str, not CHANNEL, so the DEBUG default and any debug value in any letter case
            // become googleplay.
            if ("debug".equalsIgnoreCase(str)) {
                CHANNEL = "googleplay";
            }
        }
        // Set even after a call that found nothing, so the lookup is never retried.
        mInited = true;
    }

    public static String getChannel(Context context) {
        init(context);
        return CHANNEL;
    }

}
