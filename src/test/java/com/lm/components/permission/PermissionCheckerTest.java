/*
 * Exercises PermissionChecker for the camera permission under Robolectric with a FragmentActivity.
 * setUp initialises PermissionManager and installs a listener that logs show and result events and
 * opens PermissionGuideActivity with the permissions and scene. requestCamera starts a request for
 * scene "take" and returns what the shadow activity recorded, which a test then answers through
 * onRequestPermissionsResult. The tests follow a denial through the guide to system settings. They
 * also check that a later grant clears the denied state and makes a further request answer at
 * once, with no prompt.
 */
package com.lm.components.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lm.components.permission.callback.PermissionSet;
import com.sollanor.fuport.R;
import com.sollanor.fuport.libpermission_tips.PermissionGuideActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionCheckerTest {
    private static final String CAMERA = Manifest.permission.CAMERA;

    private FragmentActivity activity;
    private final List<String> events = new ArrayList<>();
    private PermissionSet result;

    @Before
    public void setUp() {
        PermissionManager.init(RuntimeEnvironment.getApplication());
        // setup() drives the activity to resumed, so it can request permissions and start
        // activities.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // the app's listener, as the start wires it: report events, open the guide
        PermissionManager.listener = new PermissionEventListener() {
            @Override
            public void showPermissionGuide(ArrayList<String> permissions, PermissionRequestInfo info) {
                Intent intent = new Intent(activity, PermissionGuideActivity.class);
                intent.putStringArrayListExtra("permission_guide_permissions", permissions);
                // The permission list and the scene travel as intent extras; the first test builds
                // the guide from this exact intent.
                intent.putExtra("permission_enter_from", info.scene);
                activity.startActivity(intent);
            }

            @Override
            public void onRequestShow(String permission, String enterFrom) {
                events.add("show " + PermissionChecker.getReportName(permission) + " " + enterFrom);
            }

            @Override
            public void onRequestResult(String permission, String enterFrom, boolean success, boolean noLongerShow) {
                events.add("result " + PermissionChecker.getReportName(permission) + " " + success + " " + noLongerShow);
            }
        };
    }

    @After
    public void tearDown() {
        // The listener is a static field, so clearing it keeps one test's listener and events from
        // reaching the next.
        PermissionManager.listener = null;
    }

    private ShadowActivity.PermissionsRequest requestCamera() {
        // The callback stores the PermissionSet in result. It stays null until the request is
        // answered, or is set at once when the permission is already held.
        PermissionChecker.request(PermissionRequest.ofSingle("take", CAMERA).setActivity(activity),
                set -> result = set);
        // The shadow keeps the last requestPermissions call, which supplies the request code and
        // permissions to answer with.
        return shadowOf(activity).getLastRequestedPermission();
    }

    private int guidesStarted() {
        int guides = 0;
        // Drains every started activity, so each call counts only the guides started since the
        // previous drain.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Intents with no component, such as the system permission dialog, are skipped.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(PermissionGuideActivity.class.getName())) {
                guides++;
            }
        }
        return guides;
    }

    @Test
    public void denialForGoodOpensGuideThatLeadsToSettings() {
        ShadowActivity.PermissionsRequest asked = requestCamera();
        assertEquals(Collections.singletonList(CAMERA), java.util.Arrays.asList(asked.requestedPermissions));
        assertTrue(PermissionChecker.isRequesting("take"));
        assertNull(result);

        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertFalse(PermissionChecker.isRequesting("take"));
        assertTrue(PermissionChecker.isDenied("take"));
        assertTrue(result.deniedPermissions.contains(CAMERA));
        // Exactly two events: one show for scene take, then a result with success false and
        // noLongerShow true.
        assertEquals(java.util.Arrays.asList("show camera take", "result camera false true"), events);

        Intent guideIntent = shadowOf(activity).getNextStartedActivity();
        if (guideIntent.getComponent() == null) { // the system's permission dialog came first
            guideIntent = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(PermissionGuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        // Building the guide from the captured intent gives it that intent's extras.
        Activity guide = Robolectric.buildActivity(PermissionGuideActivity.class, guideIntent).setup().get();
        assertTrue(((TextView) guide.findViewById(R.id.permission_guide_message)).getText().toString().contains("camera"));
        // Tapping the settings button must open this app's details page in settings and finish the
        // guide.
        guide.findViewById(R.id.permission_guide_settings).performClick();
        Intent settings = shadowOf(guide).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + guide.getPackageName(), settings.getData().toString());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void grantClearsDenialAndGrantedPermissionIsNotAskedAgain() {
        ShadowActivity.PermissionsRequest asked = requestCamera();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(PermissionChecker.isPermissionDenied("take"));
        // This drains the guide from the denial, so the 0 after the grant counts only new guides.
        assertEquals(1, guidesStarted());

        // The grant goes to the shadow application first, so later permission checks report CAMERA
        // as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        asked = requestCamera();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(result.grantedPermissions.contains(CAMERA));
        // A granted answer clears the denied state kept for scene take.
        assertFalse(PermissionChecker.isDenied("take"));
        assertEquals(0, guidesStarted());

        result = null;
        events.clear();
        // With the permission now held, the callback is expected to run inside request, so result
        // is set when it returns and no show or result event is logged.
        PermissionChecker.request(PermissionRequest.ofSingle("take", CAMERA).setActivity(activity), set -> result = set);
        assertTrue(result.grantedPermissions.contains(CAMERA));
        assertTrue(events.isEmpty());
        assertTrue(PermissionChecker.hasPermission(CAMERA));
    }
}
