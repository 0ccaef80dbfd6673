/*
 * Watches three-axis sensor events and estimates shake speed from the change between successive
 * readings divided by the elapsed milliseconds. When that speed reaches shakeThreshold, it
 * vibrates for 200 ms and opens TriggerDialog. One shared instance is created lazily through the
 * holder class. The listener uses mContext and vibrator with no null check, so both must be
 * assigned before any event reaches it.
 */
package com.bytedance.crashtrigger.shake;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.bytedance.crashtrigger.view.TriggerDialog;

/**
 * 摇晃手机时震动并打开崩溃测试弹窗
 */
public final class SensorTrigger {

    /**
     * The holder class delays creating the single instance until INSTANCE is first read.
     */
    public static final class SensorTriggerHolder {
        public static final SensorTrigger INSTANCE = new SensorTrigger((byte) 0);
    }

    long lastUpdateTime;
    public int shakeThreshold = 66;//摇晃加速度阀值
    public int shakeIntervalTime;
    float lastX;
    float lastY;
    float lastZ;

    public SensorManager sensorManager;
    public Sensor sensor;
    public Context mContext;
    public Vibrator vibrator;


    public SensorEventListener sensorListener = new SensorEventListener() {
        public final void onSensorChanged(SensorEvent sensorEvent) {
//            trigger Dialog By Shaking
            long currentUpdateTime = System.currentTimeMillis();
            // On the first event lastUpdateTime is 0, so the interval is the full epoch time and
            // speed comes out near zero. This keeps the jump from the zeroed lastX, lastY and
            // lastZ from firing.
            long timeInterval = currentUpdateTime - lastUpdateTime;
            // Drops events less than shakeIntervalTime ms apart, which also keeps timeInterval above
            // zero for the division below.
            if (timeInterval < shakeIntervalTime) {
                return;
            }

            lastUpdateTime = currentUpdateTime;
            float x = sensorEvent.values[0];
            float y = sensorEvent.values[1];
            float z = sensorEvent.values[2];

            float deltaX = x - lastX;
            float deltaY = y - lastY;
            float deltaZ = z - lastZ;
            lastX = x;
            lastY = y;
            lastZ = z;


            // For example, deltas 3, 4, 0 give a magnitude of 5; over 50 ms that is 5 / 50 * 100 =
            // 10, below 66. Over 5 ms it is 100, which fires.
            double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 100;
            if (speed >= shakeThreshold) {
                vibrator.vibrate(200);
                Intent intent = new Intent(mContext, TriggerDialog.class);
                // This flag is required when starting an activity from a non-Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }

        public final void onAccuracyChanged(Sensor sensor2, int i) {
        }
    };

    SensorTrigger(byte b) {
        this();
    }

    private SensorTrigger() {
    }
}
