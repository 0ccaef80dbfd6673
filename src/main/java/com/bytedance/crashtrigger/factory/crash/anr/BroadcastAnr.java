/*
 * Sends an explicit broadcast to ANRBroader, whose onReceive then sleeps for the shared ANR
 * duration.
 */
package com.bytedance.crashtrigger.factory.crash.anr;

import android.content.Context;
import android.content.Intent;

import com.bytedance.crashtrigger.factory.crash.CrashTrigger;

/**
 * @desc: 广播导致ANR
 */
public class BroadcastAnr extends CrashTrigger {
    @Override
    public final void trigger(Context context) {
        // The intent names the component class, so it targets ANRBroader directly.
        Intent intent = new Intent(context, ANRBroader.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }
}
