/*
 * Checks that a camera config fetched over HTTP ends up in the camera switches. The test starts an
 * AppServer on the stubs data folder and initialises the app core and CameraInit. It then points a
 * CdnConfigRequester at the server's camera_config path, waits until the last stored key has its
 * value, and reads both the stored prefs and the AppContext switches.
 */
package com.sollanor.fuport.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore.CameraPrefs;
import com.sollanor.fuport.core.launch.init.CameraInit;
import com.lm.camerabase.config.AppContext;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.appserver.AppServer;

// The camera config that the global config points at is fetched from the stand-in server and
// stored; the camera switches that CameraInit installs read the stored values.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CdnConfigRequesterTest {

    @Test
    public void fetchedCameraConfigReachesTheCameraSwitches() throws Exception {
        AppServer server = new AppServer(new File("stubs/standin/appserver/data"), 0).start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            FuCore.init(app);
            new CameraInit().init(app);
            // The switch reads TRUE before any fetch, so the assertFalse after the fetch shows
            // that the stored value replaced the one CameraInit installed.
            assertEquals(Boolean.TRUE, AppContext.settings.tjCompressV2.get());

            // start() returns before the response is handled, so the loop below polls the prefs.
            // It checks every 10 ms for up to 2000 rounds, about 20 s, and uses -1 as the default
            // so that an unwritten key never looks done.
            new CdnConfigRequester(server.baseUrl() + "/cdn/camera_config").start();
            // The last value the response handler stores.
            for (int i = 0; i < 2000 && CameraPrefs.INSTANCE.getInt("sys_enable_new_preview_size_calc", -1) != 0; i++) {
                Thread.sleep(10);
            }

            // The loop does not fail on its own when it times out; in that case these assertions
            // read the old values and fail instead.
            assertEquals(100, CameraPrefs.INSTANCE.getInt("sys_sdcard_memory_threshold", 0));
            assertFalse(AppContext.settings.tjCompressV2.get());
            assertFalse(AppContext.settings.previewBufferOpt.get());
            assertEquals(Boolean.FALSE, AppContext.settings.camera2Enabled.get());
        } finally {
            // Stopping in finally releases the server even when an assertion throws.
            server.stop();
        }
    }
}
