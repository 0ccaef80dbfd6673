/*
 * Collects startup helpers. An event listener refreshes the global config and experiments and
 * resets four camera preferences. A one-time check warms up the record service. Small Runnable and
 * IdleHandler types are each bound to a helper instance. The warmed-up flag is static and shared
 * by all instances, while initialized belongs to each instance.
 */
package com.sollanor.fuport.core;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.android.maya_faceu_android.record.RecordTag;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore.CameraPrefs;
import com.bytedance.dataplatform.ExperimentManager;
import com.lm.components.report.ReportFacade;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventListener;
import my.maya.android.sdk.service_seek.ServiceLocator;

public final class StartupHelper {
    public static long startTime;
    /**
     * Static, so once any instance has warmed up, later calls on every instance return at once.
     */
    private static boolean warmedUp = false;
    public boolean initialized = false;

    public Runnable emptyTask = new Runnable() {
        @Override
        public void run() {

        }
    };

    public EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // Each event starts the same global config request as GlobalConfigTask, then refreshes
            // experiments.
            new HttpSceneGlobalConfig().start(775);
            ExperimentManager.refresh();
            // The four preference values are zeroed before settingsRefreshed is set, so the flag
            // is raised only after the resets.
            CameraPrefs.INSTANCE.setLong(20204, 0L);
            CameraPrefs.INSTANCE.setInt(20214, 0);
            CameraPrefs.INSTANCE.setLong(1013, 0L);
            CameraPrefs.INSTANCE.setInt(1014, 0);
            FuCore.getCore().settingsRefreshed = true;
        }
    };

    /**
     * 预热录制服务，只执行一次
     */
    public void warmUpRecordService() {
        if (!warmedUp) {
            // If the service is not registered yet, the flag stays false and a later call tries
            // again.
            RecordTag recordTag = ServiceLocator.getService(RecordTag.class);
            if (recordTag != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                warmedUp = true;
            }
        }
    }

    public static final class GlobalConfigTask implements Runnable {
        final StartupHelper helper;

        public GlobalConfigTask(StartupHelper helper) {
            this.helper = helper;
        }

        @Override
        public final void run() {
            new HttpSceneGlobalConfig().start(775);
        }
    }

    public static final class EmptyIdleHandler implements MessageQueue.IdleHandler {
        final StartupHelper helper;

        public EmptyIdleHandler(StartupHelper helper) {
            this.helper = helper;
        }

        @Override
        public final boolean queueIdle() {
            // Returning false removes this handler from the message queue after its first idle
            // call.
            return false;
        }
    }

    public static final class DeviceIdIdleHandler implements MessageQueue.IdleHandler {
        final StartupHelper helper;

        public DeviceIdIdleHandler(StartupHelper helper) {
            this.helper = helper;
        }

        @Override
        public final boolean queueIdle() {
            // Both branches return false, so this handler also runs for just one idle pass,
            // whether or not a server device id is present.
            if (!TextUtils.isEmpty(ReportFacade.INSTANCE.getDeviceInfo().getServerDeviceId())) {
                return false;
            }
            return false;
        }
    }
}
