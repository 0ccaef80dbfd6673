/*
 * Builds crash triggers by reflection and holds the ANR sleep duration that ANRBroader, ANRService
 * and SleepAnr read when they block.
 */
package com.bytedance.crashtrigger.factory;

import com.bytedance.crashtrigger.factory.crash.CrashTrigger;
import com.bytedance.crashtrigger.settings.TriggerDefaults;

/**
 * @desc: Crash触发器工厂类
 */
public final class TriggerFactory {

    /**
     * The default is copied from TriggerDefaults when this class initializes, so it starts at
     * 50,000 ms.
     */
    public static int anrSleepDuration = TriggerDefaults.defaultSleepDuration;

    public static boolean debug;

    public static <T extends CrashTrigger> T create(Class<T> clazz) {
        T crashTrigger = null;
        try {
            // Loads the class by name and calls its public no-arg constructor. Any exception is
            // printed and null is returned.
            crashTrigger = (T) Class.forName(clazz.getName()).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return crashTrigger;
    }
}
