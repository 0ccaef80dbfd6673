/*
 * A single static Context slot, null until something assigns it; ShareSdk.initialize fills it only
 * while it is null.
 */
package com.lm.share;

import android.content.Context;

/** The context the share module was started with. */
public final class ShareEnv {
    public static Context mContext;
}
