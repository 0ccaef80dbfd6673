/*
 * Sends a stats event whose only extra field, "action", carries the given detect flags, in a new
 * map for each call.
 */
package com.sollanor.fuport.decorate;

import androidx.annotation.NonNull;

import com.sollanor.fuport.datareport.manager.StatsReporter;

import java.util.HashMap;

public final class EventReporter {

    public static void reportEvent(@NonNull String event , String detectFlags) {
        HashMap<String, String> extraData = new HashMap<>();
        extraData.put("action", detectFlags);
        StatsReporter.reportEvent(event, extraData);
    }

}
