/*
 * Static holder that is never instantiated; the show and dismiss code read and write its two
 * fields directly.
 */
package com.sollanor.fuport.core.camera.setting;

/**
 * The camera settings panel now on screen, shared by the code that shows it and the code that
 * dismisses it (CameraFragmentBase.showSettingLayout / dismissSettingLayout).
 */
public final class SettingPanelState {

    /**
     * True while a panel is displayed; it is kept beside currentLayout.
     */
    public static boolean isShowing;

    /** The shown panel; null while none shows. */
    public static CameraSettingLayout currentLayout;

    private SettingPanelState() {
    }
}
