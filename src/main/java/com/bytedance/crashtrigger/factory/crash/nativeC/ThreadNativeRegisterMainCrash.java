/*
 * Starts a new thread that calls NativeCrashImpl.NativeCrashRegisterM, so the native call runs off
 * the caller's thread and trigger returns at once.
 */
package com.bytedance.crashtrigger.factory.crash.nativeC;

import android.content.Context;

import com.bytedance.crashtrigger.factory.crash.CrashTrigger;

/**
 * @desc: 创建 Register Crash
 */
public class ThreadNativeRegisterMainCrash extends CrashTrigger {

    @Override
    public final void trigger(Context context) {
        new Thread() {
            public final void run() {
                NativeCrashImpl.NativeCrashRegisterM();
            }
        }.start();
    }
}
