/*
 * Checks how ShareDialogHelper routes a share by the target's strategy: an SDK target reaches the
 * callback at once with no dialog, while TOKEN and SYSTEM targets first show a confirm dialog
 * whose OK button shares and whose cancel button reports a cancel. The callback logs each call as
 * a string in calls, so a test reads both what happened and in what order. Strategies are set on
 * the ShareAppType constants, which all tests in the JVM share, so any test that changes one
 * relies on the reset that runs after it.
 */
package com.lm.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.lm.components.share.pojo.ShareStrategy;
import com.lm.share.pojo.ShareAppType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

// The app's own Application class joins with the start; until then the platform one hosts the test.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareDialogHelperTest {

    private Activity activity;
    /**
     * JUnit builds a new test instance per test method, so this list starts empty in every test.
     */
    private final List<String> calls = new ArrayList<>();
    private final ShareDialogHelper.ShareDialogCallback callback = new ShareDialogHelper.ShareDialogCallback() {
        @Override
        public void onShare(ShareAppType appType) {
            calls.add("share " + appType);
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Every constant goes back to SDK, not only the one a test changed, so a strategy set in one
     * test cannot leak into the next.
     */
    @After
    public void resetStrategies() {
        for (ShareAppType type : ShareAppType.values()) {
            type.setShareStrategy(ShareStrategy.SDK);
        }
    }

    @Test
    public void anSdkTargetSharesWithoutADialog() {
        ShareDialogHelper.show(activity, ShareAppType.QQ, callback);

        assertEquals("share QQ", calls.get(0));
        // Beyond the callback firing, no dialog was shown at all for an SDK target.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aTokenTargetAsksFirstThenShares() {
        ShareAppType.SINA_WEIBO.setShareStrategy(ShareStrategy.TOKEN);
        ShareDialogHelper.showUrlShareDialog(activity, ShareAppType.SINA_WEIBO, callback);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the dialog is up nothing has been shared yet; the share waits for the OK button.
        assertTrue(calls.isEmpty());
        TextView content = dialog.findViewById(R.id.textview_confirm_dialog_content);
        // The dialog text names the target app, here by the word Weibo for SINA_WEIBO.
        assertTrue(content.getText().toString().contains("Weibo"));

        dialog.findViewById(R.id.btn_confirm_dialog_ok).performClick();
        assertEquals("share SINA_WEIBO", calls.get(0));
        // One click on OK both reports the share and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancellingTheDialogSharesNothing() {
        // SYSTEM goes through the confirm dialog too, and does so through the plain show entry
        // point, not only through showUrlShareDialog.
        ShareAppType.QQ_ZONE.setShareStrategy(ShareStrategy.SYSTEM);
        ShareDialogHelper.show(activity, ShareAppType.QQ_ZONE, callback);

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog_cancel).performClick();
        // Exactly one call, and it is the cancel: the cancel button never falls through to a
        // share.
        assertEquals(1, calls.size());
        assertEquals("cancel", calls.get(0));
    }
}
