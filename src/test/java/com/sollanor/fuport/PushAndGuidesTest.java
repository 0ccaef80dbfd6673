/*
 * Runs one long scenario after the app is started. It sets the state that arms two guides,
 * delivers a push message and follows the notification's tap through the link activity to
 * MainActivity. It then answers that camera page's permission request and closes the login guide.
 * The switches on ShadowCameraFrames and ShadowPermissionScreen are set before the push, so the
 * camera page it lands on already sees a revoked camera and a denying user. Each step waits for
 * its trigger because the activities and dialogs appear on later looper turns.
 */
package com.sollanor.fuport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;

import com.bytedance.push.b_2;
import com.sollanor.fuport.business.guidance.LoginGuideDialog;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.core.deeplink.FuCoreDeeplinkActivity;
import com.sollanor.fuport.libpermission_tips.PermissionGuideActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * After the start: the permission guide when the camera is denied for good, a tapped push message
 * opening its link, and the login guide on the camera page it lands on.
 */
@Config(instrumentedPackages = {"com.sollanor.fuport.PushAndGuidesTest"})
public class PushAndGuidesTest extends AppStart {

    @Test
    public void guidesShowWhenTheirTriggersAreMetAndAPushTapOpensItsLink() throws Exception {
        MainActivity main = startApp();

        // a returning, signed-out user whose remote settings turn forced sign-in on
        FuCore.getCore().isNewUser = false;
        // These two settings are the conditions that the test's own comment names for the login
        // guide awaited at the end.
        SettingsStore.CameraPrefs.INSTANCE.setInt("sys_force_login_func_enable", 1);

        // the user turns the camera off for the app in the system settings, and denies what the permission screen asks
        ShadowCameraFrames.revoked = true;
        // Both are static fields, so they hold for every camera open and permission request that
        // follows in this test.
        ShadowPermissionScreen.allow = false;

        // a push message becomes a notification; tapping it opens the page its link names
        b_2.hp().deliver("{\"id\":7,\"title\":\"New filters\",\"text\":\"Try them\",\"open_url\":\"faceu://main/filter\"}");
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        // The id 7 in the delivered JSON is the notification id looked up here, under the tag
        // app_notify. The wait is needed because the notification may be posted only after deliver
        // returns.
        await(() -> shadowOf(notifications).getNotification("app_notify", 7) != null);
        Notification notification = shadowOf(notifications).getNotification("app_notify", 7);
        // Sending the content intent starts the link activity from main. follow then goes one more
        // hop, to the MainActivity it opens, which must carry the whole link as uri_cmd_full.
        notification.contentIntent.send();
        Activity link = follow(main);
        assertTrue(String.valueOf(link), link instanceof FuCoreDeeplinkActivity);
        Activity landed = follow(link);
        assertTrue(String.valueOf(landed), landed instanceof MainActivity);
        assertEquals("faceu://main/filter", landed.getIntent().getStringExtra("uri_cmd_full"));
        await(() -> cameraPage((MainActivity) landed) != null && cameraPage((MainActivity) landed).getView() != null);
        await(() -> cameraPage((MainActivity) landed).filterPanelHolder.showing); // the link names the filter panel
        shot(landed, "push_landed");

        // its camera page asks for the camera it could not open; the user denies it for good
        await(() -> shadowOf(landed).getLastRequestedPermission() != null);
        // Only the camera is requested, as a one-element list. With allow false it stays denied,
        // and the page is then expected to start PermissionGuideActivity.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(shadowOf(landed).getLastRequestedPermission().requestedPermissions));
        await(() -> shadowOf(landed).peekNextStartedActivity() != null);
        Activity guide = follow(landed);
        assertTrue(String.valueOf(guide), guide instanceof PermissionGuideActivity);
        shot(guide, "permission_guide");
        // its button leads to the app's page in the system settings
        tap(find(guide, "permission_guide_settings"));
        // getNextStartedActivity consumes the intent. Its data must be the package: URI of the
        // app's own package.
        Intent appSettings = shadowOf(guide).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.getAction());
        assertEquals("package:" + guide.getPackageName(), appSettings.getDataString());
        assertTrue(guide.isFinishing());


        // the camera page it lands on shows the login guide; its close button closes it
        await(() -> ShadowDialog.getLatestDialog() instanceof LoginGuideDialog && ShadowDialog.getLatestDialog().isShowing());
        // The latest dialog is the one the await matched, and its close button is looked up by the
        // resource name btnClose in the app's package.
        Dialog loginGuide = ShadowDialog.getLatestDialog();
        tap(loginGuide.findViewById(landed.getResources().getIdentifier("btnClose", "id", landed.getPackageName())));
        assertFalse(loginGuide.isShowing());
    }
}
