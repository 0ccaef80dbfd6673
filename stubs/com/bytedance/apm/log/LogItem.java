// Stand-in for the APM SDK's log item: one record the monitor may upload.
package com.bytedance.apm.log;

import org.json.JSONObject;

public interface LogItem {
    JSONObject toJsonObject();

    boolean isSwitchOn(JSONObject config);

    String getType();

    String getSubType();

    boolean isReportable();

    boolean isSampled();

    boolean isDebugOnly();
}
