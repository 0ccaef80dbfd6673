/*
 * Lazily creates one process-wide OrientationTracker with double-checked locking; volatile makes
 * the new instance visible to other threads. The application context avoids holding an Activity,
 * and GlobalFlags.cameraReady is read only at creation.
 */
package com.lm.fucamera.tracker;

import android.content.Context;

import com.lm.camerabase.config.GlobalFlags;
import com.lm.camerabase.detect.OrientationTracker;

public class ManagerHolder {
    private static volatile OrientationTracker manager;
    private ManagerHolder() {
    }

    public static OrientationTracker getManager(Context context) {
        // A null context returns null even when a tracker already exists.
        if (context == null) {
            return null;
        }
        Context appCtx = context.getApplicationContext();
        if (manager == null) {
            synchronized (ManagerHolder.class) {
                if (manager == null) {
                    manager = new OrientationTracker(GlobalFlags.cameraReady, appCtx);
                }
            }
        }
        return manager;
    }
}
