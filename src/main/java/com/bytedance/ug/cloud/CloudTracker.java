package com.bytedance.ug.cloud;

import org.json.JSONObject;

/**
 * Public entry point returned by CloudRegistry, one per cloud key.
 */
public interface CloudTracker {

    /**
     * Tracks an event.
     *
     * @param module  the module the event belongs to
     * @param code    result code
     * @param message detail message
     * @param extra   extra parameters
     */
    void track(String module, int code, String message, JSONObject extra);
}
