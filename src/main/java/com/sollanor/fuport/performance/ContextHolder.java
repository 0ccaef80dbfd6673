/*
 * Keeps a Context in a static field, filled by PerformanceMonitor.init from the host.
 */
package com.sollanor.fuport.performance;

import android.content.Context;

import androidx.annotation.NonNull;

public final class ContextHolder {
    static Context mContext;

    public static void setContext(@NonNull Context context) {
        mContext = context;
    }
}
