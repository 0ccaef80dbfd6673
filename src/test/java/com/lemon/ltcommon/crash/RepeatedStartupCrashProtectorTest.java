/*
 * Checks RepeatedStartupCrashProtector with two crashes already counted and the last run marked as
 * having crashed at startup. protect installs its own default handler over the one the test set.
 * One more crash raises the count to 3 and clears the app's user data. It still passes the same
 * exception to the earlier handler exactly once.
 */
package com.lemon.ltcommon.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import com.sollanor.fuport.common.appstate.FuCore;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RepeatedStartupCrashProtectorTest {

    /**
     * The JVM-wide handler in place before the test, restored afterwards so later tests run with
     * it.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void threeStartupCrashesClearTheAppDataAndEachCrashGoesOnToTheEarlierHandler() {
        Context context = RuntimeEnvironment.getApplication();
        FuCore.mContext = context;
        context.getSharedPreferences("repeated_crash_configs", Context.MODE_PRIVATE).edit()
                .putInt("crash_count", 2).putBoolean("startup_crash_happened_in_last_life_cycle", true).commit();
        List<Throwable> passedOn = new ArrayList<>();
        // Set before protect, so the protector finds this handler as the earlier one to forward
        // crashes to.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> passedOn.add(error));
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // the last run crashed at startup, so its count is kept and this crash is the third
        RepeatedStartupCrashProtector.Companion.getInstance().protect(context);
        assertFalse(shadowOf(manager).isApplicationUserDataCleared());
        RuntimeException crash = new RuntimeException("boom");
        // Calls whatever handler is now the default, the protector's own, as a real uncaught crash
        // would.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertTrue(shadowOf(manager).isApplicationUserDataCleared());
        // Worked example: the stored count of 2 plus this crash gives 3, the count the test name
        // ties to clearing the data.
        assertEquals(3, context.getSharedPreferences("repeated_crash_configs", Context.MODE_PRIVATE).getInt("crash_count", 0));
        assertEquals(1, passedOn.size());
        assertEquals(crash, passedOn.get(0));
    }
}
