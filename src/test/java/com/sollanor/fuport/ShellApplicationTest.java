/*
 * Starts the manifest's ShellApplication under Robolectric, runs the law dialog's pending action
 * as the user's agreement, and checks that the push module then holds the configuration the
 * launcher's module chain gave it.
 */
package com.sollanor.fuport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sollanor.fuport.business.lawdialog.LawDialogPrefs;
import com.lm.components.push.depend.PushDependencies;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The manifest's application starts; once the law dialog is agreed to, the deferred post-create
// setup runs the launcher's module chain, which hands the push module its configuration.
// (instrumented so that MediaCore's System.loadLibrary of the native media libraries is a no-op)
@RunWith(RobolectricTestRunner.class)
@Config(application = ShellApplication.class, instrumentedPackages = "com.lemon.media")
public class ShellApplicationTest {

    /** The start installs the app's crash handler, which ends the process; the other tests share this JVM. */
    @After
    public void dropTheAppsCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void agreedStartRunsTheInitModules() {
        // A fresh install waits for the law dialog.
        assertNotNull(LawDialogPrefs.getPendingAction());
        // Robolectric leaves the native library folder unset; the image pipeline's loader reads it.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                RuntimeEnvironment.getApplication().getFilesDir().getPath();
        // The assertion right after this relies on the deferred setup having finished by the time
        // invoke returns.
        LawDialogPrefs.getPendingAction().invoke();
        // Checks the configuration handed to the push module by the aid it carries; any other aid
        // means the chain didn't give it this configuration.
        assertEquals(1373, PushDependencies.config.getAid());
    }
}
