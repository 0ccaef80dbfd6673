/*
 * Helpers for launching the permission guide. addPermissions fills the intent's permission list,
 * and startPermissionGuide points the intent at the guide activity and starts it for a result.
 * Call addPermissions first, since the guide reads the list only when it is created.
 */
package com.sollanor.fuport.libpermission_tips;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Builds and opens the permission guide (PermissionGuideActivity) the way the other callers of
 * the guide do: the permissions in "permission_guide_permissions", the result back to the
 * activity under request code 14.
 */
public final class PermissionGuideUtils {

    private PermissionGuideUtils() {
    }

    /** Adds permissions to the ones the guide names. */
    public static void addPermissions(Intent intent, String... permissions) {
        ArrayList<String> list = intent.getStringArrayListExtra(PermissionGuideActivity.EXTRA_PERMISSIONS);
        // Repeated calls append to the list. Duplicates are kept, and each copy is named again in
        // the message.
        if (list == null) {
            list = new ArrayList<>();
        }
        list.addAll(Arrays.asList(permissions));
        intent.putStringArrayListExtra(PermissionGuideActivity.EXTRA_PERMISSIONS, list);
    }

    /** Opens the guide over the fragment's activity; nothing happens once it is detached. */
    public static void startPermissionGuide(Fragment fragment, Intent intent) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        // setClass replaces whatever component the intent already had.
        intent.setClass(activity, PermissionGuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Started from the activity, not the fragment, so the result reaches the activity's
        // onActivityResult under request code 14.
        activity.startActivityForResult(intent, 14);
    }
}
