/*
 * Holds the host's ShareDependency and gives the share module its context.
 */
package com.lm.share;

import android.content.Context;

public final class ShareSdk {
    /**
     * Must be set before reportShareFinished runs, because that method dereferences it.
     */
    public static ShareDependency provider;

    /** Keeps the context the share module works with, unless the app's init has set one. */
    public static void initialize(Context context) {
        // Only the first context is kept: initialize(a) followed by initialize(b) leaves
        // ShareEnv.mContext as a.
        if (ShareEnv.mContext == null) {
            ShareEnv.mContext = context;
        }
    }
}
