/*
 * Writes AB library messages to the info log under the AbLib tag.
 */
package com.sollanor.fuport.core.ablib;

import com.lemon.faceu.sdk.utils.Logger;

final class AbLog {
    AbLog() {
    }

    static void logInfo(String message) {
        Logger.i("AbLib", message);
    }
}
