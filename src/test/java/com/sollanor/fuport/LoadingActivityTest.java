/*
 * Checks the first-launch consent flow end to end, then that a second launch skips it. The test
 * reads the latest alert dialog, taps its positive button and checks the consent prefs. It then
 * follows the started activity to MainActivity and waits for its camera page's view before
 * asserting on what it shows.
 */
package com.sollanor.fuport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.sollanor.fuport.business.lawdialog.LawDialogPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

// A first launch from the launcher: the consent dialog with the app's own texts; "Agree" runs the
// app's deferred start and opens the main screen with its camera page. A second launch goes
// straight there.
@Config(instrumentedPackages = "com.sollanor.fuport.LoadingActivityTest")
public class LoadingActivityTest extends AppStart {

    @Test
    public void agreeingOpensTheCameraPageAndALaterLaunchGoesStraightThere() throws Exception {
        Activity loading = launch();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(loading.getString(R.string.law_dialog_title), shadowOf(consent).getTitle().toString());
        assertEquals(loading.getString(R.string.law_dialog_message), shadowOf(consent).getMessage().toString());
        shot(loading, "consent");

        // Agreeing must clear the pending deferred action and turn the show flag off. The stored
        // last version must be 1, and the -1 default passed to getInt makes a missing key fail the
        // check.
        tap(consent.getButton(AlertDialog.BUTTON_POSITIVE));
        assertNull(LawDialogPrefs.getPendingAction());
        assertFalse(LawDialogPrefs.shouldShowLaw());
        assertEquals(1, LawDialogPrefs.getSp().getInt("law_last_version", -1));
        // The main screen's intent may not be queued yet right after the tap, so it is awaited
        // before follow reads it.
        await(() -> shadowOf(loading).peekNextStartedActivity() != null);
        MainActivity main = (MainActivity) follow(loading);
        await(() -> cameraPage(main) != null && cameraPage(main).getView() != null);
        assertTrue(loading.isFinishing());
        assertTrue(cameraPage(main).getView().isShown());
        assertEquals(View.VISIBLE, find(main, "btn_shutter").getVisibility());
        assertEquals("5.5.4", main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName);

        // A fresh LoadingActivity on the same prefs. assertSame on the latest dialog proves no new
        // one was shown, and the only intent it starts goes to MainActivity while it finishes
        // itself.
        Activity again = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertSame(consent, ShadowAlertDialog.getLatestAlertDialog()); // no new dialog
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
