/*
 * Runs the Slardar APM initializer against the Robolectric test application, then checks that the
 * cloud message manager singleton exists.
 */
package com.sollanor.fuport.core.launch.init.slardar;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import com.monitor.cloudmessage.CloudMessageManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The app's own Application class joins with the start; until then the platform one hosts the test.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlardarApmInitializerTest {

    // The APM start brings up its plugin modules, so the remote log pull (cloud message manager)
    // is ready once the app's Slardar init has run.
    @Test
    public void apmStartReadiesRemoteLogPull() {
        // init receives the Robolectric application, so everything the APM start touches runs
        // inside the sandbox; any exception fails the test before the assertion.
        new SlardarApmInitializer().init(RuntimeEnvironment.getApplication());

        assertNotNull(CloudMessageManager.getInstance());
    }
}
