/*
 * Checks that lines written through the Logger facade reach ALog's files on disk. The test points
 * ALog at temporary log and buffer folders at INFO level and adds an AgileLogger sink. It then
 * logs at four levels, and read flushes and rereads the folder until the expected text shows up.
 */
package com.lemon.faceu.sdk.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import com.lm.components.log.util.AgileLogger;
import com.ss.android.agilelogger.ALog;
import com.ss.android.agilelogger.ALogConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // ALog is released after each test, so the next init does not find this test's folders
        // still in use.
        ALog.release();
    }

    /**
     * Polls up to 400 times, 50 ms apart (about 20 s), flushing before each pass and joining the
     * text of every file in dir. It returns whatever it read even if needle never appears, so the
     * failing assertion prints that text.
     */
    private static String read(File dir, String needle) throws Exception {
        String text = "";
        for (int i = 0; i < 400 && !text.contains(needle); i++) {
            com.lm.components.log.Logger.flush();
            Thread.sleep(50);
            text = "";
            File[] files = dir.listFiles();
            // A folder that does not exist yet lists as null and is read as empty.
            for (File f : files == null ? new File[0] : files) {
                text += new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            }
        }
        return text;
    }

    @Test
    public void appLogLinesReachTheLogFileThroughTheFacade() throws Exception {
        // the start's wiring: ALog writes files, the facade hands every line to an AgileLogger sink
        File logDir = tmp.newFolder("logs");
        ALog.init(new ALogConfig.Builder(RuntimeEnvironment.getApplication())
                .setLogDirPath(logDir.getPath())
                .setBufferDirPath(tmp.newFolder("buffer").getPath())
                .setLevel(Log.INFO)
                .build());
        com.lm.components.log.Logger.addSink(new AgileLogger());

        Logger.i("Camera", "frame %d of %s", 7, "preview");
        // The text must come out literally; read as a Java format string, its "% o" would require
        // an argument.
        Logger.w("Camera", "100% of frames dropped");
        Logger.e("Camera", "encoder failed", new IllegalStateException("no surface"));
        // Debug is below INFO, so this line must not reach the file.
        Logger.d("Camera", "below the file's level");

        // Waits for the error line, the last line expected in the file.
        String text = read(logDir, "no surface");
        assertTrue(text, text.contains("frame 7 of preview"));
        assertTrue(text, text.contains("100% of frames dropped"));
        assertTrue(text, text.contains("encoder failed") && text.contains("IllegalStateException: no surface"));
        assertFalse(text, text.contains("below the file's level"));
    }
}
