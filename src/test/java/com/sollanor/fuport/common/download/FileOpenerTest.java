/*
 * Checks that FileOpener, given the application context the way a download receiver has it, starts
 * a VIEW intent for the file. The intent's data must be a content URI under the app's file
 * provider authority. The test never creates the file, so only the path is used.
 */
package com.sollanor.fuport.common.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sollanor.fuport.common.appstate.FuCore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// A finished download is opened from the download receiver, whose context is the application's.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileOpenerTest {

    @Test
    public void aDownloadedFileOpensFromTheReceiversContext() {
        Application app = RuntimeEnvironment.getApplication();
        // The core is set up before FileOpener runs.
        FuCore.init(app);
        File apk = new File(app.getFilesDir(), "update.apk");

        new FileOpener().onFileReady(app, apk.getPath());

        // The activity is started from the application context, so it is read from the
        // application's shadow.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("com.elrivik.sweetface.provider", opened.getData().getAuthority());
    }
}
