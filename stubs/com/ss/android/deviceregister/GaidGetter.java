// Stand-in for the device register SDK's GaidGetter (outside SDK, not served): the Google ad id cache, which only
// gets cleared here.
package com.ss.android.deviceregister;

import android.content.Context;

public final class GaidGetter {
    private GaidGetter() {
    }

    public static void clearSp(Context context) {
        context.getSharedPreferences("gaid_sp", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
