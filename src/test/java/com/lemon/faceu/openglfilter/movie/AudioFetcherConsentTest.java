/*
 * Checks that AudioFetcher's microphone will not start while LawDialogPrefs still asks for the law
 * dialog. The AudioRecord is created in the constructor; only startRecording is gated. While the
 * flag is set, startRecording throws a RuntimeException and the record stays stopped. After the
 * flag is cleared, the same fetcher records.
 */
package com.lemon.faceu.openglfilter.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.media.AudioRecord;

import com.sollanor.fuport.business.lawdialog.LawDialogPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The recorder's microphone source starts no recording while the law (privacy) dialog is still due.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioFetcherConsentTest {

    private AudioFetcher fetcher;

    @After
    public void release() {
        // The flag is shared preference state, so it is cleared for later tests, and the
        // AudioRecord is released even when the test fails midway.
        LawDialogPrefs.setNeedShowLaw(false);
        if (fetcher != null && fetcher.audioRecord != null) {
            fetcher.audioRecord.release();
        }
    }

    @Test
    public void microphoneWaitsForTheLawDialog() throws Exception {
        fetcher = new AudioFetcher();
        // The AudioRecord exists before any consent check runs.
        assertNotNull(fetcher.audioRecord);

        LawDialogPrefs.setNeedShowLaw(true);
        try {
            fetcher.startRecording();
            fail("recording started before the law dialog was agreed");
        } catch (RuntimeException expected) {
            // the consent check refuses
        }
        // The refused start leaves the record stopped, not half-started.
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, fetcher.audioRecord.getRecordingState());

        LawDialogPrefs.setNeedShowLaw(false);
        // The same fetcher and record start once the flag is cleared; no new instance is needed.
        fetcher.startRecording();
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, fetcher.audioRecord.getRecordingState());
    }
}
