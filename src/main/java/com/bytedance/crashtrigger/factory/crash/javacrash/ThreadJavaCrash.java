/*
 * Starts a new thread that throws a NullPointerException. The exception is uncaught on that
 * thread, and trigger itself returns normally.
 */
package com.bytedance.crashtrigger.factory.crash.javacrash;

import android.content.Context;

import com.bytedance.crashtrigger.factory.crash.CrashTrigger;

/**
 * @desc: Java子线程Crash
 */
public class ThreadJavaCrash extends CrashTrigger {

    @Override
    public final void trigger(Context context) {
        new Thread() {
            public final void run() {
                throw new NullPointerException("Thread Test Java Crash.");
            }
        }.start();
    }
}
