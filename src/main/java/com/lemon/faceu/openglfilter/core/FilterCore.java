/*
 * Stores the context and FileStorage given to init, then runs the native JniEntry initialisation
 * and returns its result.
 */
package com.lemon.faceu.openglfilter.core;

import android.content.Context;

import com.lemon.faceu.sdk.storage.FileStorage;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.utils.JniEntry;

public final class FilterCore {

    public Context mContext;

    FileStorage listener;

    public static FilterCore instance = null;

    public final int init(Context context, FileStorage listener) {
        this.mContext = context;
        this.listener = listener;
        // Stays -1 when JniEntry.init throws; catching Throwable also covers linkage errors from
        // native code.
        int ret = -1;
        try {
            ret = JniEntry.init(context);
        } catch (Throwable thr) {
            Logger.e("FilterCore", "jni entry init error", thr);
        }
        return ret;
    }
}
