/*
 * Fluent builder of a permission request. The of factory and its two shorthands copy the scene and
 * permissions in, and the setters return the same object so calls chain. guideCallback then picks
 * which of the two callbacks serves for the guide.
 */
package com.lm.components.permission;

import android.app.Activity;

import com.lm.components.permission.callback.PermissionCallback;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A runtime permission request of one scene: the permissions, the activity that asks, and the
 * callback that shows the permission guide for permissions the user denied for good.
 */
public class PermissionRequest extends PermissionRequestInfo {
    /**
     * Keeps the order given; duplicates passed to of stay in the list, and only addRationale
     * checks for them.
     */
    public final ArrayList<String> permissions = new ArrayList<>();
    public Activity activity;
    public PermissionCallback rationaleListener;
    /** Set by callers that are themselves the guide callback; used when no rationaleListener is set. */
    public PermissionCallback callback;

    public static PermissionRequest of(String scene, String[] permissions) {
        PermissionRequest request = new PermissionRequest();
        request.scene = scene;
        // Arrays.asList throws on a null array, so permissions must not be null.
        request.permissions.addAll(Arrays.asList(permissions));
        return request;
    }

    /**
     * Wraps the one permission in an array, so a null permission is stored as a null entry.
     */
    public static PermissionRequest ofSingle(String scene, String permission) {
        return of(scene, new String[]{permission});
    }

    /**
     * Same as of, with varargs; called with no permissions, the request starts empty.
     */
    public static PermissionRequest create(String scene, String... permissions) {
        return of(scene, permissions);
    }

    public PermissionRequest setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public PermissionRequest setRationaleListener(PermissionCallback rationaleListener) {
        this.rationaleListener = rationaleListener;
        return this;
    }

    /** Adds a permission whose denial shows the guide; the request asks for it too. */
    public PermissionRequest addRationale(String permission) {
        if (!permissions.contains(permission)) {
            permissions.add(permission);
        }
        return this;
    }

    /**
     * Package-private. rationaleListener wins when both are set, and the result is null when
     * neither is.
     */
    PermissionCallback guideCallback() {
        return rationaleListener != null ? rationaleListener : callback;
    }
}
