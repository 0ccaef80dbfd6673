/*
 * Starts ANRService with an explicit intent. The service's onCreate then sleeps for the shared ANR
 * duration.
 */
package com.bytedance.crashtrigger.factory.crash.anr;

import android.content.Context;
import android.content.Intent;

import com.bytedance.crashtrigger.factory.crash.CrashTrigger;

/**
 * @desc: 服务导致ANR
 */
public class ServiceAnr extends CrashTrigger {
    @Override
    public final void trigger(Context context) {
        context.startService(new Intent(context, ANRService.class));
    }
}
