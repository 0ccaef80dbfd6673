/*
 * Tests Fabric's kit startup. First and Second are kits that add their identifier to the shared
 * started list when their background task runs. Second is marked @DependsOn(First) and extends it.
 * The first test starts both through Fabric.with with Second passed first, expects First's entry
 * before Second's even though First sleeps, then waits for the initialized flag. The second test
 * checks the same order through sorting, and the third runs the onboarding initializer's
 * pre-execute and background steps by hand.
 */
package io.fabric.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import io.fabric.sdk.android.services.common.IdManager;
import io.fabric.sdk.android.services.concurrency.DependsOn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The app's own Application class joins with the start; until then the platform one hosts the test.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FabricKitsTest {
    /**
     * Written from the kits' background threads and read by the test thread, hence the
     * synchronized wrapper.
     */
    static final List<String> started = Collections.synchronizedList(new ArrayList<String>());

    public static class First extends Kit<Void> {
        @Override
        protected Void doInBackground() {
            try {
                // The 100 ms delay makes First finish late: if Second did not wait for it,
                // "second" would be recorded first and the order check would fail.
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            // Reached even after an interruption, since that is ignored.
            started.add("first");
            return null;
        }

        @Override
        public String getIdentifier() {
            return "first";
        }

        @Override
        public String getVersion() {
            return "1";
        }
    }

    @DependsOn(First.class)
    public static class Second extends First {
        @Override
        protected Void doInBackground() {
            started.add("second");
            return null;
        }

        @Override
        public String getIdentifier() {
            return "second";
        }
    }

    @Test
    public void kitsInitializeAfterTheirDependenciesAndReportDone() throws Exception {
        First first = new First();
        Second second = new Second();
        // Second is passed ahead of First, so the order in started must come from the dependency,
        // not from the argument order.
        Fabric fabric = Fabric.with(RuntimeEnvironment.getApplication(), second, first);
        // Waits up to 200 rounds of 25 ms, about 5 seconds, for both entries.
        for (int i = 0; i < 200 && started.size() < 2; i++) {
            Thread.sleep(25);
        }
        assertEquals(Arrays.asList("first", "second"), started);
        // getKit looks the kit up by class and must give back the very instance passed in.
        assertSame(second, Fabric.getKit(Second.class));
        // the done flag is set after the last kit's task returns, on its own thread
        for (int i = 0; i < 200 && !fabric.initialized.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(fabric.initialized.get());
    }

    @Test
    public void aKitSortsAfterTheKitItDependsOn() {
        List<Kit> kits = new ArrayList<>(Arrays.asList(new Second(), new First()));
        // Collections.sort uses Kit's natural order; Second starts in front and must end up after
        // First.
        Collections.sort(kits);
        assertTrue(kits.get(0).getClass() == First.class);
    }

    // Fabric starts every kit after the onboarding kit: it reads the package, and with no settings
    // server (none is rebuilt) it ends with false instead of failing
    @Test
    public void onboardingReadsThePackageAndEndsFalseWithoutSettings() {
        Application app = RuntimeEnvironment.getApplication();
        KitsInitializer onboarding = new KitsInitializer(null, Collections.<Kit>emptyList());
        onboarding.injectParameters(app, null, InitializationCallback.EMPTY, new IdManager(app, app.getPackageName(), null, Collections.<Kit>emptyList()));
        // The pre-execute step must accept the run before the background step is tried.
        assertTrue(onboarding.onPreExecute());
        // doInBackground returns an Object, so the Boolean result is cast before the check.
        assertFalse((Boolean) onboarding.doInBackground());
    }
}
