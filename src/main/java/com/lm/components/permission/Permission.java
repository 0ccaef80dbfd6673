/*
 * Gives save screens a static check that defers to PermissionChecker; it is true only between a
 * scene's request and its answer.
 */
package com.lm.components.permission;

/** Scene checks in the words of the save screens. */
public final class Permission {
    private Permission() {
    }

    /** Whether the scene still waits for the user's answer, so the action has to wait too. */
    public static boolean shouldRequest(String scene) {
        return PermissionChecker.shouldIntercept(scene);
    }
}
