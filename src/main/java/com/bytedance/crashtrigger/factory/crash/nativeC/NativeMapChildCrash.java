/*
 * Calls NativeCrashImpl.NativeCrashMapT directly on the calling thread, which from TriggerDialog
 * is the main thread.
 */
package com.bytedance.crashtrigger.factory.crash.nativeC;

import android.content.Context;

import com.bytedance.crashtrigger.factory.crash.CrashTrigger;

/**
 * @desc: 创建 Map Crash
 */
public class NativeMapChildCrash extends CrashTrigger {
    @Override
    public final void trigger(Context context) {
        NativeCrashImpl.NativeCrashMapT();
    }
}
