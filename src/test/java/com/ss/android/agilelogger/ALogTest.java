/*
 * Tests that ALog writes lines to files. init points the log and buffer folders into a temporary
 * folder and sets the buffer size and an INFO level. awaitLog flushes and rereads the log folder
 * until a given text shows up. tearDown releases ALog after every test, since it is set up through
 * static calls. The tests cover level filtering, splitting of long messages at the buffer size,
 * and forced sharding into a new file.
 */
package com.ss.android.agilelogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.IOException;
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

// The app's own Application class joins with the start; until then the platform one hosts the test.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ALogTest {
    /**
     * TemporaryFolder gives each test fresh folders and deletes them afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File logDir;

    /**
     * Call once per test: TemporaryFolder.newFolder throws an IOException when a folder of that
     * name already exists.
     */
    private void init(int bufferSize) throws IOException {
        logDir = tmp.newFolder("logs");
        ALog.init(new ALogConfig.Builder(RuntimeEnvironment.getApplication())
                .setLogDirPath(logDir.getPath())
                .setBufferDirPath(tmp.newFolder("buffer").getPath())
                .setBufferSize(bufferSize)
                .setLevel(Log.INFO)
                .build());
    }

    @After
    public void tearDown() {
        ALog.release();
    }

    /**
     * Polls for up to 400 rounds of 50 ms, about 20 seconds. Each round flushes ALog and
     * concatenates every file in the log folder. On timeout the text is returned without the
     * needle, so the caller's assertion fails with the file contents as its message.
     */
    private String awaitLog(String needle) throws Exception {
        String text = "";
        for (int i = 0; i < 400 && !text.contains(needle); i++) {
            ALog.flush();
            Thread.sleep(50);
            // Reset each round, because every file is reread whole.
            text = "";
            File[] files = logDir.listFiles();
            // listFiles gives null when the folder cannot be listed; that round then reads as
            // empty.
            for (File f : files == null ? new File[0] : files) {
                text += new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            }
        }
        return text;
    }

    @Test
    public void linesAtOrAboveTheLevelReachTheLogFile() throws Exception {
        init(4096);
        ALog.d("cam", "hidden-debug");
        ALog.i("cam", "shown-info");
        String text = awaitLog("shown-info");
        // Expected record form: level letter, tag, then the calling class's name, each in
        // brackets.
        assertTrue(text, text.contains("[I][cam][" + ALogTest.class.getName()));
        // The debug line is written before the info line, so its absence is checked only once the
        // later line has reached the file.
        assertFalse(text.contains("hidden-debug"));
    }

    @Test
    public void longMessagesAreSplitIntoBufferSizedRecords() throws Exception {
        init(10);
        ALog.w("t", "abcdefghijKLMNO");
        String text = awaitLog("KLMNO");
        // With a buffer size of 10, the 15-character message is expected as two records,
        // "abcdefghij" (10) and "KLMNO" (5), each after a closing bracket and ending in a newline.
        assertTrue(text, text.contains("]abcdefghij\n"));
        assertTrue(text, text.contains("]KLMNO\n"));
    }

    @Test
    public void forcedShardingStartsANewFile() throws Exception {
        init(4096);
        ALog.i("t", "first");
        awaitLog("first");
        // Called between two lines that each reached the disk, so each line should land in its own
        // file.
        ALog.forceLogSharding();
        ALog.i("t", "second");
        awaitLog("second");
        // The range is in seconds, from 0 to one past the current second, so files stamped during
        // this test fall inside it.
        assertEquals(2, ALog.getALogFiles(0, System.currentTimeMillis() / 1000 + 1).size());
    }
}
