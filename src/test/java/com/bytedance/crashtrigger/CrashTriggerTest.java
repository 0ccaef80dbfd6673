/*
 * Exercises the crash trigger under Robolectric. Installing it registers an accelerometer
 * listener, and a fast enough shake vibrates and opens TriggerDialog as a new task. Choosing the
 * ANR service entry in the dialog closes it and starts ANRService one second later. read advances
 * the main looper clock before each sensor event, so the gaps between readings are exact and the
 * trigger's own time checks see them.
 */
package com.bytedance.crashtrigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.bytedance.crashtrigger.factory.TriggerFactory;
import com.bytedance.crashtrigger.factory.crash.anr.ANRService;
import com.bytedance.crashtrigger.shake.SensorTrigger;
import com.bytedance.crashtrigger.view.TriggerDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The trigger's package is instrumented so that Robolectric's clock drives its
 * System.currentTimeMillis and its System.loadLibrary of the native crash library is a no-op.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.bytedance.crashtrigger")
public class CrashTriggerTest {

    /**
     * Sends one reading with equal x, y and z after the given pause on the main looper clock.
     */
    private static void read(SensorManager sm, Sensor sensor, float v, long afterMs) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(afterMs));
        shadowOf(sm).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, new float[] {v, v, v}).build());
    }

    @Test
    public void shakeVibratesAndOpensTriggerDialog() {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Adds the accelerometer that install registers its listener on.
        shadowOf(sm).addSensor(accelerometer);

        TriggerInstaller.install(app);
        assertTrue(shadowOf(sm).hasListener(SensorTrigger.SensorTriggerHolder.INSTANCE.sensorListener, accelerometer));

        // A first reading, one second in, that later readings are compared against.
        read(sm, accelerometer, 0f, 1000);
        read(sm, accelerometer, 0.5f, 40); // a small move: speed about 2, below the threshold
        assertNull(shadowOf(app).getNextStartedActivity());

        read(sm, accelerometer, 20f, 40); // speed about 84
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TriggerDialog.class.getName(), intent.getComponent().getClassName());
        // The dialog is started outside any activity, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // The shake also vibrates for 200 ms.
        assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        read(sm, accelerometer, 0f, 10); // closer than shakeIntervalTime (30 ms) to the last reading
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void chosenTriggerRunsOneSecondAfterTheDialogCloses() {
        Application app = RuntimeEnvironment.getApplication();
        TriggerDialog dialog = Robolectric.buildActivity(TriggerDialog.class).setup().get();
        ExpandableListView list = dialog.findViewById(R.id.elv_crash_trigger);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Groups and children are found by label rather than by fixed position.
        assertEquals(3, adapter.getGroupCount());
        int group = 0;
        while (!"ANR".equals(adapter.getGroup(group))) {
            group++;
        }
        int child = 0;
        while (!"服务".equals(adapter.getChild(group, child))) {
            child++;
        }
        // Children of a collapsed group have no flat list position, so the group is expanded
        // before the click.
        list.expandGroup(group);
        list.performItemClick(null,
                list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);

        // Clicking closes the dialog at once, but the service start is delayed.
        assertTrue(dialog.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
        // Exactly one second on the main looper brings the delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ANRService.class.getName(), service.getComponent().getClassName());

        // the service then blocks the main thread for anrSleepDuration while it is created
        long before = SystemClock.uptimeMillis();
        Robolectric.buildService(ANRService.class, service).create();
        // The uptime gap must equal anrSleepDuration exactly, so creating the service may not
        // advance the clock by anything else.
        assertEquals(TriggerFactory.anrSleepDuration, SystemClock.uptimeMillis() - before);
    }
}
