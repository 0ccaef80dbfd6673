/*
 * Both checks read CompatConfigHolder.config on every call, so they follow whatever host is set at
 * that moment. CameraConfig calls them through Companion.instance when it builds its defaults.
 */
package com.sollanor.fuport.compatibility;

/**
 * The host's camera2 gates for the camera section's defaults: approved is the camera2 gray
 * release switch, manual an EMUI device. Both are off while no host is set.
 */
public final class LoginGuideDialog {

    public boolean isApproved() {
        return CompatConfigHolder.config != null && CompatConfigHolder.config.isGrayCam2();
    }

    public boolean isManual() {
        return CompatConfigHolder.config != null && CompatConfigHolder.config.isEmui();
    }

    public static final class Companion {
        public static final LoginGuideDialog instance = new LoginGuideDialog();
    }
}
