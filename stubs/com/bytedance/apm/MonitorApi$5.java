// Stand-in for the APM SDK's task that reports one custom log on the monitor thread: logs it
// with android.util.Log under the tag "MonitorApi".
package com.bytedance.apm;

import android.util.Log;

import org.json.JSONObject;

public final class MonitorApi$5 implements Runnable {
    private final String logType;
    private final String content;
    private final JSONObject header;
    private final JSONObject extra;
    private final JSONObject common;

    public MonitorApi$5(String logType, String content, JSONObject header, JSONObject extra, JSONObject common) {
        this.logType = logType;
        this.content = content;
        this.header = header;
        this.extra = extra;
        this.common = common;
    }

    @Override
    public void run() {
        Log.i("MonitorApi", logType + " " + content + " header=" + header + " extra=" + extra + " common=" + common);
    }
}
