/*
 * Throws a NullPointerException directly on the calling thread, which from TriggerDialog is the
 * main thread.
 */
package com.bytedance.crashtrigger.factory.crash.javacrash;

import android.content.Context;

import com.bytedance.crashtrigger.factory.crash.CrashTrigger;

/**
 * @desc: Java空指针Crash
 */
public class NullPointerCrash extends CrashTrigger {
    @Override
    public final void trigger(Context context) {
        throw new NullPointerException("Crash Trigger Test NullPointerException.");
    }
}
