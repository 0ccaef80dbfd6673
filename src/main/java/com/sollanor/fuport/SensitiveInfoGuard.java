/*
 * Throws a RuntimeException while LawDialogPrefs still asks for the agreement dialog, which stops
 * the caller.
 */
package com.sollanor.fuport;

import com.sollanor.fuport.business.lawdialog.LawDialogPrefs;

public final class SensitiveInfoGuard {

    public static void requireAgreement() {
        if (LawDialogPrefs.shouldShowLaw()) {
            throw new RuntimeException("require sensitive user info before user agree!!");
        }
    }
}
