/*
 * Wraps one Android Context in a final field so it can be passed around.
 */
package com.lm.components.network.ttnet.depend.context;

import android.content.Context;

/**
 * 上下文持有变量
 **/

public final class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
