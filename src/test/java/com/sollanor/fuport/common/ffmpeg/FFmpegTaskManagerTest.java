/*
 * Runs one command through FFmpegTaskManager end to end, together with the service it binds. The
 * ShadowServiceProcess shadow, switched on by a system property, lets the bind reach a real
 * service instance. The test waits on AppStart.await until the callback list fills, then checks
 * that the process was killed and that the reported result was false.
 */
package com.sollanor.fuport.common.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Process;

import com.sollanor.fuport.AppStart;
import com.sollanor.fuport.ShadowServiceProcess;
import com.sollanor.fuport.common.appstate.FuCore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

// instrumented so that FFmpegCommandService's System.loadLibrary of the native libraries is a no-op
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowServiceProcess.class, instrumentedPackages = "com.sollanor.fuport.common.ffmpeg")
public class FFmpegTaskManagerTest {
    @Test
    public void aCommandRunsInTheBoundServiceAndItsResultReachesTheCaller() throws Exception {
        FuCore.mContext = RuntimeEnvironment.getApplication();
        // This must be set before enqueue binds the service. It is a JVM-wide property, so it is
        // cleared again once the result is in.
        System.setProperty(ShadowServiceProcess.BIND_REAL_SERVICES, "true"); // as on a device: AppStart

        List<Boolean> results = new ArrayList<>();
        // results::add is the callback, so each reported result appends one Boolean to the list.
        FFmpegTaskManager.getInstance().enqueue("ffmpeg -i in.mp4 out.gif", results::add);
        // the service runs the command; when it reports, the caller kills the service's process,
        // whose death disconnects the service, which hands the kept result on
        AppStart.await(() -> !results.isEmpty());
        System.clearProperty(ShadowServiceProcess.BIND_REAL_SERVICES);
        // The kill recorded for this process's own pid is the step that, per the comment above,
        // lets the kept result reach the caller.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // the clip does not exist, so the command fails
        assertEquals(1, results.size());
        assertEquals(Boolean.FALSE, results.get(0));
    }
}
