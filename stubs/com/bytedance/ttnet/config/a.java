// Stand-in for TTNet's config (a), whose jO() tells whether the TTNet (Cronet) engine is on. That
// engine is native and not part of this build, so it is off and callers use OkHttp.
package com.bytedance.ttnet.config;

import android.content.Context;

public final class a {
    private static final a INSTANCE = new a();

    public static a Z(Context context) {
        return INSTANCE;
    }

    /** Loads TTNet's saved engine config; the engine is off, so there is none to load. */
    public static void jM() {
    }

    public boolean jO() {
        return false;
    }

    /** Whether TTNet's Cronet engine is open: as jO(). */
    public boolean jE() {
        return jO();
    }

    /** Notes a failed API path, which TTNet's engine would use to fall back; that engine is off. */
    public void bp(String apiPath) {
    }
}
