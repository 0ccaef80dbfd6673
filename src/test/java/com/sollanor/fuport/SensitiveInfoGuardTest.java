/*
 * Checks that the wifi scan list is withheld while consent is pending and handed out once the
 * dialog is agreed. The test seeds the platform WifiManager with two scan results and sets up
 * LawDialogPrefs by hand. It then calls TTWifiUtils.getWifiList before the dialog, while it shows,
 * and after its positive button. After agreeing, only the home network comes back: the ad-hoc
 * entry whose capabilities hold [IBSS] is left out.
 */
package com.sollanor.fuport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import com.sollanor.fuport.business.lawdialog.LawDialogPrefs;
import com.ss.android.common.util.TTWifiUtils;
import java.util.Arrays;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

// The app's own Application class joins with the start; until then the platform one hosts the test.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SensitiveInfoGuardTest {

    /**
     * Builds a scan result through its public fields; only the SSID and the capabilities matter to
     * these checks.
     */
    static ScanResult scan(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = capabilities;
        return result;
    }

    @Test
    public void wifiScanIsRefusedUntilTheLawDialogIsAgreed() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(scan("home", "[WPA2]"), scan("adhoc", "[IBSS]")));
        // as ShellApplication starts on a fresh install: law version 1 over last version -1
        SharedPreferences sp = app.getSharedPreferences("law_dialog_sp", Context.MODE_PRIVATE);
        LawDialogPrefs.setSp(sp);
        LawDialogPrefs.setVersion(1);
        LawDialogPrefs.setLastVersion(-1);
        LawDialogPrefs.setNeedShowLaw(true);
        // ran[0] records the pending action stored in the prefs and ran[1] the callback given to
        // showLawDialog; both must run on agreeing.
        boolean[] ran = new boolean[2];
        LawDialogPrefs.setPendingAction(() -> { ran[0] = true; return Unit.INSTANCE; });

        // Before any dialog the list is null, not empty.
        assertNull(TTWifiUtils.getWifiList(app));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LawDialogPrefs.showLawDialog(activity, () -> { ran[1] = true; return Unit.INSTANCE; });
        // Showing the dialog is not consent: the list stays null until the button is pressed.
        assertNull(TTWifiUtils.getWifiList(app));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The agree handling may post work to the main looper, so the looper is drained before the
        // flags are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ran[0] && ran[1]);
        assertFalse(LawDialogPrefs.shouldShowLaw());
        assertEquals(1, sp.getInt("law_last_version", -1));
        List<ScanResult> found = TTWifiUtils.getWifiList(app);
        assertEquals(1, found.size());
        assertEquals("home", found.get(0).SSID);
    }
}
