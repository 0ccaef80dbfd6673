/*
 * A static hook with one method that hands straight to SensitiveInfoGuard.requireAgreement.
 * Whatever that call throws reaches the caller that is about to record.
 */
package com.sollanor.fuport;

/**
 * Called right before each microphone recording starts, as the app's lancet proxy for
 * AudioRecord.startRecording does: no recording starts while the law (privacy) dialog is still due.
 */
public final class AudioRecordHook {

    private AudioRecordHook() {
    }

    public static void beforeStartRecording() {
        SensitiveInfoGuard.requireAgreement();
    }
}
