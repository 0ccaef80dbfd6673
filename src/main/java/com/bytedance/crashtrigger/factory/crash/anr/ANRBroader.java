/*
 * Broadcast receiver whose onReceive, which Android runs on the main thread by default, blocks for
 * TriggerFactory.anrSleepDuration milliseconds.
 */
package com.bytedance.crashtrigger.factory.crash.anr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.bytedance.crashtrigger.factory.TriggerFactory;

/**
 * @desc: 广播导致ANR
 */
public class ANRBroader extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SystemClock.sleep(TriggerFactory.anrSleepDuration);
    }
}
