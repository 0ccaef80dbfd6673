/*
 * An event reporter that drops every event. ReporterHolder falls back to it last.
 */
package com.bytedance.ug.cloud;

import org.json.JSONObject;

public final class DiscardReporter implements EventReporter {

    DiscardReporter() {
    }

    @Override
    public final void report(String name, JSONObject param) {
    }
}
