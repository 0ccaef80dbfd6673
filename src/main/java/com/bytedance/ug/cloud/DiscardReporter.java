package com.bytedance.ug.cloud;

import org.json.JSONObject;

/**
 * Last-resort reporter used when neither other reporter can be created.
 */
public final class DiscardReporter implements EventReporter {

    DiscardReporter() {
    }

    @Override
    public final void report(String name, JSONObject param) {
        new StringBuilder("discard event\uff1a name = ").append(name)
                .append(", param = ").append(param);
    }
}
