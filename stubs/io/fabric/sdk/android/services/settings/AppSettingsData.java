// Stand-in for Fabric's AppSettingsData (io.fabric.sdk.android:fabric, not served): the app record's
// status on Fabric's settings server.
package io.fabric.sdk.android.services.settings;

public class AppSettingsData {
    public final String status;
    public final String url;
    public final boolean updateRequired;

    public AppSettingsData(String status, String url, boolean updateRequired) {
        this.status = status;
        this.url = url;
        this.updateRequired = updateRequired;
    }
}
