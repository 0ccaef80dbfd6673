/*
 * Forwards every reported event name and its JSON parameters unchanged to
 * AppLogNewUtils.onEventV3.
 */
package com.bytedance.ug.cloud;

import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONObject;

final class AppLogReporter implements EventReporter {

    @Override
    public final void report(String name, JSONObject param) {
        AppLogNewUtils.onEventV3(name, param);
    }
}
