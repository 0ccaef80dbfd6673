/*
 * Exposes the lazily chosen package reporter through the public EventSender interface.
 */
package com.bytedance.ug.cloud;

import org.json.JSONObject;

final class ReporterBridge implements EventSender {

    private final String appId;
    private final String mSdkVersion;

    ReporterBridge(String appId, String sdkVersion) {
        this.appId = appId;
        this.mSdkVersion = sdkVersion;
    }

    @Override
    public final void report(String name, JSONObject param) {
        // The reporter is looked up on every call, so the first report triggers its creation
        // inside ReporterHolder.
        ReporterHolder.getReporter().report(name, param);
    }
}
