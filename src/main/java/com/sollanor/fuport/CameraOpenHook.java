/*
 * A static hook with one method that makes the same SensitiveInfoGuard.requireAgreement check as
 * AudioRecordHook. It adds no handling, so a refusal propagates to the code about to open the
 * camera.
 */
package com.sollanor.fuport;

/**
 * Called right before each camera open, as the app's lancet proxies call the consent check before
 * a sensitive platform call: no camera opens while the law (privacy) dialog is still due. The
 * controllers catch the refusal and report the open as failed.
 */
public final class CameraOpenHook {

    private CameraOpenHook() {
    }

    public static void beforeOpen() {
        SensitiveInfoGuard.requireAgreement();
    }
}
