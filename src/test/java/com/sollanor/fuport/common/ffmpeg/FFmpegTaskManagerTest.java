package com.sollanor.fuport.common.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.os.Process;

import com.sollanor.fuport.common.appstate.FuCore;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

// instrumented so that FFmpegCommandService's System.loadLibrary of the native libraries is a no-op
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.sollanor.fuport.common.ffmpeg")
public class FFmpegTaskManagerTest {
    @Test
    public void aCommandRunsInTheBoundServiceAndItsResultReachesTheCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FuCore.mContext = app;
        ComponentName name = new ComponentName(app, FFmpegCommandService.class);
        FFmpegCommandService service = Robolectric.setupService(FFmpegCommandService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent()));
        // as on a device, unbinding does not call onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);

        List<Boolean> results = new ArrayList<>();
        FFmpegTaskManager.getInstance().enqueue("ffmpeg -i in.mp4 out.gif", results::add);
        shadowOf(Looper.getMainLooper()).idle();
        // the service took the command; when it reports, the caller kills the service's process
        assertTrue(FFmpegCommandService.running.get());
        for (int i = 0; i < 2000 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            Thread.sleep(10);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // the process's death disconnects the service, which hands the kept result on
        for (ServiceConnection connection : new LinkedHashSet<>(shadowOf(app).getBoundServiceConnections())) {
            connection.onServiceDisconnected(name);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // the clip does not exist, so the command fails
        assertEquals(1, results.size());
        assertEquals(Boolean.FALSE, results.get(0));
    }
}
