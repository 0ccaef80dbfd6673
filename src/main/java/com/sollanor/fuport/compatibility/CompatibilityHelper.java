/*
 * A static flag. CompatibilityUpdater.tryUpdate returns early while it is true, sets it before
 * each request and clears it on failure.
 */
package com.sollanor.fuport.compatibility;

/** Whether the device config was fetched since the camera screen last asked for a new check. */
public final class CompatibilityHelper {
    private static boolean checked;

    public static boolean isChecked() {
        return checked;
    }

    public static void setChecked(boolean value) {
        checked = value;
    }

    private CompatibilityHelper() {
    }
}
