package com.bytedance.crashtrigger.settings;

/**
 * Test Auto Trigger Crash Custom Params
 */
public final class TriggerSettings {
    public int shakeThreshold;
    public int sleepDuration;
    public int shakeIntervalTime;
    public boolean debug;

    /**
     * Public entry point that delegates to the no-arg constructor, so every instance starts from
     * TriggerDefaults.
     */
    public TriggerSettings(byte b) {
        this();
    }

    public TriggerSettings() {
        shakeThreshold = TriggerDefaults.defaultShakeThreshold;
        sleepDuration = TriggerDefaults.defaultSleepDuration;
    }

    public static final class TriggerSettingsBuilder{
        public int minValue;
        public int maxValue;
        public int shakeIntervalTime;
        public boolean debug;
    }
}
