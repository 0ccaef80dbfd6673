package com.bytedance.ug.cloud;

import org.json.JSONObject;

/**
 * The public event contract. ReporterBridge fulfils it by delegating to the reporter that
 * ReporterHolder selected.
 */
public interface EventSender {

    void report(String name, JSONObject param);
}
