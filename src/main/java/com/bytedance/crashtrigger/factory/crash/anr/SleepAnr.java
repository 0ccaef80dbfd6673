/*
 * Sleeps the calling thread for TriggerFactory.anrSleepDuration milliseconds. From TriggerDialog
 * it runs on the main looper, so it blocks input handling.
 */
package com.bytedance.crashtrigger.factory.crash.anr;

import android.content.Context;
import android.os.SystemClock;

import com.bytedance.crashtrigger.factory.TriggerFactory;
import com.bytedance.crashtrigger.factory.crash.CrashTrigger;

/**
 * @desc: 输入事件导致ANR
 */
public class SleepAnr extends CrashTrigger {
    @Override
    public final void trigger(Context context) {
        SystemClock.sleep(TriggerFactory.anrSleepDuration);
    }
}
