// Stand-in for the vendor common-utility SafelyLibraryLoader: System.loadLibrary that reports
// failure instead of throwing.
package com.bytedance.common.utility.tools;

import android.content.Context;
import android.util.Log;

public final class SafelyLibraryLoader {
    private SafelyLibraryLoader() {
    }

    public static boolean loadLibrary(Context context, String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable t) {
            Log.w("SafelyLibraryLoader", "cannot load " + name, t);
            return false;
        }
    }
}
