/*
 * Started service that blocks inside onCreate for TriggerFactory.anrSleepDuration milliseconds,
 * after the superclass setup has run.
 */
package com.bytedance.crashtrigger.factory.crash.anr;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.bytedance.crashtrigger.factory.TriggerFactory;

/**
 * @desc: 服务导致ANR
 */
public class ANRService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so this sleep stalls it.
        SystemClock.sleep(TriggerFactory.anrSleepDuration);
    }
}
