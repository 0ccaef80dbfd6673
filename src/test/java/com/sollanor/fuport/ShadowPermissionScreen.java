/*
 * Stands in for the system's permission dialog on every Activity. The three-argument
 * requestPermissions, used from API 35 on, computes each permission's result at once. It then
 * posts the answer to the main looper, where the answer reaches the activity through the
 * activity-result path the platform uses for permission requests, under the app's request code.
 * The two-argument form only delegates, so ShadowActivity's own bookkeeping still runs.
 */
package com.sollanor.fuport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The device's permission screen (the system's own activity, which Robolectric's device lacks), as a
 * user who allows: an activity's requestPermissions grants the asked permissions that the manifest
 * declares, then hands the screen's answer back to the activity as its result, after the request
 * (its onRequestPermissionsResult). A test sets {@link #allow} false to make the user deny.
 */
@Implements(Activity.class)
public class ShadowPermissionScreen extends ShadowActivity {
    /**
     * Static and read at each request, so a change affects every later request until it is set
     * back.
     */
    public static boolean allow = true;

    @Implementation
    @Override
    protected void requestPermissions(String[] permissions, int requestCode) {
        // kept as getLastRequestedPermission (ShadowActivity does so on 35 in the method below),
        // then the platform's method asks with the device's id
        super.requestPermissions(permissions, requestCode);
    }

    @Implementation(minSdk = Build.VERSION_CODES.VANILLA_ICE_CREAM)
    protected void requestPermissions(String[] permissions, int requestCode, int deviceId) {
        Application app = RuntimeEnvironment.getApplication();
        String[] declared;
        try {
            // The manifest's requested permissions; a permission not listed there is never
            // granted, even when allow is true.
            declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            // Asking for CAMERA plus a permission the manifest lacks, with allow true, grants
            // CAMERA only and gives GRANTED and DENIED. With allow false nothing is granted here,
            // but a permission granted earlier still reports granted, since the result comes from
            // checkSelfPermission.
            if (allow && Arrays.asList(declared).contains(permissions[i])) {
                shadowOf(app).grantPermissions(permissions[i]);
            }
            results[i] = app.checkSelfPermission(permissions[i]);
        }
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Posted rather than called directly, so the answer arrives after requestPermissions
        // returns, as a system dialog's would.
        new Handler(Looper.getMainLooper()).post(() ->
                internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, answer));
    }
}
