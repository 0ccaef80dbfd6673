package com.sollanor.fuport.common.ffmpeg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.os.Process;

import java.util.LinkedHashSet;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

/**
 * Hosts the app's ffmpeg service for a test, as its own process would: binding reaches it, and
 * once it reports (killing its process) the process's death disconnects it.
 */
public final class FfmpegServiceHost {
    private FfmpegServiceHost() {
    }

    public static void bind(Application app) {
        // a new service process: an earlier test's command no longer holds it
        FFmpegCommandService.running.set(false);
        FFmpegCommandService service = Robolectric.setupService(FFmpegCommandService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FFmpegCommandService.class), service.onBind(new Intent()));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /** Waits (20 s at most) for the service to end its process, then disconnects it. */
    public static void awaitProcessEnd(Application app) throws InterruptedException {
        awaitOnMainLooper(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ComponentName name = new ComponentName(app, FFmpegCommandService.class);
        for (ServiceConnection connection : new LinkedHashSet<>(shadowOf(app).getBoundServiceConnections())) {
            connection.onServiceDisconnected(name);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, about 20 s at most (the sandbox's clock stands still). */
    public static void awaitOnMainLooper(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
