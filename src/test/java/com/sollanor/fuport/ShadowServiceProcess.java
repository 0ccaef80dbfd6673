package com.sollanor.fuport;

import static org.robolectric.Shadows.shadowOf;

import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * The device's process kill, for a service that runs in a process of its own: Robolectric runs a
 * bound service in the test's one process and only records a kill. On the device the kill ends the
 * service's process, and each connection bound to it hears onServiceDisconnected on the main
 * thread; this does that for the connections bound at the kill, once each.
 */
@Implements(android.os.Process.class)
public class ShadowServiceProcess extends ShadowProcess {
    @Implementation
    protected static void killProcess(int pid) {
        ShadowProcess.killProcess(pid);
        for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(connection)) {
                    connection.onServiceDisconnected(null);
                }
            });
        }
    }
}
