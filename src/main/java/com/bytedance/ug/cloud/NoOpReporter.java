/*
 * An event reporter whose report method ignores every event it receives.
 */
package com.bytedance.ug.cloud;

import org.json.JSONObject;

public final class NoOpReporter implements EventReporter {

    @Override
    public final void report(String name, JSONObject param) {
        // do nothing
    }
}
