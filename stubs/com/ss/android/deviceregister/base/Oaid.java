// Stand-in for the device register SDK's Oaid (outside SDK, not served; the vendors' OAID services are not rebuilt):
// no OAID can be read, so oaidId stays null.
package com.ss.android.deviceregister.base;

import android.content.Context;

public final class Oaid {
    private static final Oaid INSTANCE = new Oaid();

    public final String oaidId = null;

    private Oaid() {
    }

    public static Oaid instance(Context context) {
        return INSTANCE;
    }
}
