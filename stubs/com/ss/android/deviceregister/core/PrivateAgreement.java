// Stand-in for the device register SDK's PrivateAgreement (outside SDK, not served): records that the privacy agreement
// was accepted.
package com.ss.android.deviceregister.core;

import android.content.Context;

public final class PrivateAgreement {
    private PrivateAgreement() {
    }

    public static void setAccepted(Context context) {
        context.getSharedPreferences("private_agreement", Context.MODE_PRIVATE).edit()
                .putBoolean("accepted", true).apply();
    }
}
