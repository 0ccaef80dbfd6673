/*
 * Shadows android.os.Process so that killProcess does more than record the kill through
 * Robolectric's ShadowProcess. It reruns the static initializers of the services that the manifest
 * places in a process other than the application's own. It also tells every connection bound at
 * that moment that its service is gone. Those disconnects are posted to the main looper, so a test
 * sees them only after idling it.
 */
package com.sollanor.fuport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.RobolectricInternals;
import org.robolectric.shadows.ShadowProcess;

/**
 * The device's process kill, for a service that the manifest runs in a process of its own: with
 * {@link #BIND_REAL_SERVICES} set, Robolectric answers a bind with the manifest's service, created
 * in the test's one process, and a kill is only recorded. On the device the kill ends the service's
 * process: each connection bound to it hears onServiceDisconnected on the main thread (this does
 * that for the connections bound at the kill, once each), and the next bind starts a new process,
 * whose classes start afresh (this runs the service class's static initializer again; the class
 * must be instrumented).
 */
@Implements(android.os.Process.class)
public class ShadowServiceProcess extends ShadowProcess {
    /** The system property that makes Robolectric's bindService create and bind the service the manifest declares. */
    public static final String BIND_REAL_SERVICES = "robolectric.bindRealServices";

    @Implementation
    protected static void killProcess(int pid) {
        ShadowProcess.killProcess(pid);
        Application app = RuntimeEnvironment.getApplication();
        try {
            // The package manager lists the manifest's services; a service whose processName
            // differs from the application's is one that dies with its own process.
            for (ServiceInfo service : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
                if (!app.getApplicationInfo().processName.equals(service.processName)) {
                    // Class.forName loads the class by its manifest name; a name that fails to
                    // load ends the kill with IllegalStateException instead of being skipped.
                    RobolectricInternals.performStaticInitialization(Class.forName(service.name));
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The connections are read at the kill, but each post checks again, so a connection
        // unbound before the main looper runs the post hears nothing.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (shadowOf(app).getBoundServiceConnections().contains(connection)) {
                    connection.onServiceDisconnected(null);
                }
            });
        }
    }
}
