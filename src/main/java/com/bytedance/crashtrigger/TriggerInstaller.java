/*
 * Sets up shake detection. Default interval and debug values are copied through a builder into
 * TriggerSettings, then onto the shared SensorTrigger instance along with the sensor manager,
 * vibrator and accelerometer. The listener is registered only when an accelerometer exists, and
 * the debug flag is applied to TriggerFactory last.
 */
package com.bytedance.crashtrigger;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.bytedance.crashtrigger.settings.TriggerDefaults;
import com.bytedance.crashtrigger.settings.TriggerSettings;
import com.bytedance.crashtrigger.shake.SensorTrigger;
import com.bytedance.crashtrigger.factory.TriggerFactory;

public final class TriggerInstaller {
    public static void install(Context context) {
        TriggerSettings.TriggerSettingsBuilder builder = new TriggerSettings.TriggerSettingsBuilder();
        builder.shakeIntervalTime = TriggerDefaults.DEFAULT_SHAKE_INTERVAL;
        builder.debug = TriggerDefaults.DEFAULT_DEBUG;
        TriggerSettings triggerSettings = new TriggerSettings();
        triggerSettings.shakeIntervalTime = builder.shakeIntervalTime;
        triggerSettings.debug = builder.debug;
        SensorTrigger sensorTrigger = SensorTrigger.SensorTriggerHolder.INSTANCE;
        sensorTrigger.mContext = context;
        sensorTrigger.shakeIntervalTime = triggerSettings.shakeIntervalTime;
        sensorTrigger.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorTrigger.vibrator = (Vibrator) sensorTrigger.mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // getSystemService can return null; then no accelerometer lookup is done, and the listener
        // is registered only if sensor was already set.
        if (sensorTrigger.sensorManager != null) {
            sensorTrigger.sensor = sensorTrigger.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensorTrigger.sensor != null) {
            // SENSOR_DELAY_GAME delivers samples faster than the normal and UI rates, giving the
            // listener more frequent accelerometer readings.
            sensorTrigger.sensorManager.registerListener(sensorTrigger.sensorListener,
                    sensorTrigger.sensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
        TriggerFactory.debug = triggerSettings.debug;
    }
}
