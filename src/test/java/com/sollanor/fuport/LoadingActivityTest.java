package com.sollanor.fuport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sollanor.fuport.business.lawdialog.LawDialogPrefs;

import org.junit.Test;
import org.robolectric.annotation.Config;

// A first launch from the launcher: the consent dialog, "Agree" runs the app's deferred start and
// opens the main screen, which shows the camera page.
@Config(instrumentedPackages = "com.sollanor.fuport.LoadingActivityTest")
public class LoadingActivityTest extends AppStart {

    @Test
    public void agreeingOpensTheMainScreenWithItsCameraPage() throws Exception {
        MainActivity main = startApp();

        assertNull(LawDialogPrefs.getPendingAction());
        assertFalse(LawDialogPrefs.shouldShowLaw());
        assertEquals(1, LawDialogPrefs.getSp().getInt("law_last_version", -1));
        assertTrue(cameraPage(main).getView().isShown());
        assertEquals(View.VISIBLE, find(main, "btn_shutter").getVisibility());
        shot(main, "camera-page");
    }
}
