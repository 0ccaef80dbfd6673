package com.bytedance.crashtrigger.factory.crash;

import android.content.Context;

/**
 * @desc: Crash触发类型
 */
public abstract class CrashTrigger {
    /**
     * Create Crashes
     *
     * @param context Context
     */
    public abstract void trigger(Context context);
}
