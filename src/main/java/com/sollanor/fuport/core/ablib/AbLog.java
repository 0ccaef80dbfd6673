package com.sollanor.fuport.core.ablib;

import com.lemon.faceu.sdk.utils.Logger2;

final class AbLog {
    AbLog() {
    }

    /**
     * All AB logging goes out at info level under the AbLib tag.
     */
    static void logInfo(String message) {
        Logger2.i("AbLib", message);
    }
}
