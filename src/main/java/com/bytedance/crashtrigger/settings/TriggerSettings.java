package com.bytedance.crashtrigger.settings;

/**
 * Test Auto Trigger Crash Custom Params
 */
public final class TriggerSettings {
    public int shakeThreshold;
    public int sleepDuration;

    /**
     * Public entry point that delegates to the private constructor, so every instance starts from
     * TriggerDefaults.
     */
    public TriggerSettings(byte b) {
        this();
    }

    private TriggerSettings() {
        shakeThreshold = TriggerDefaults.defaultShakeThreshold;
        sleepDuration = TriggerDefaults.defaultSleepDuration;
    }

    public static final class TriggerSettingsBuilder{
        public int minValue;
        public int maxValue;
    }
}
