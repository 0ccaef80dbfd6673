/*
 * Holds the settings for one tracker: context, cloud key, channel, debug flag and error tip type.
 * CloudRegistry reads the key to decide whether a tracker already exists.
 */
package com.bytedance.ug.cloud;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class CloudOptions {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorTipType {
    }

    final Context context;
    final String cloudKey;
    final String channel;
    final boolean enableDebug;
    /**
     * This is the only field that is not final, so code in the package can change it after
     * construction.
     */
    @ErrorTipType
    int errorTipType;

    public CloudOptions(Context context, String cloudKey,
                        String channel, boolean enableDebug, @ErrorTipType int errorTipType) {
        this.context = context;
        this.cloudKey = cloudKey;
        this.channel = channel;
        this.enableDebug = enableDebug;
        this.errorTipType = errorTipType;
    }
}
