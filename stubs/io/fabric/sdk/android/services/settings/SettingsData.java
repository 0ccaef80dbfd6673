// Stand-in for Fabric's SettingsData (io.fabric.sdk.android:fabric, not served).
package io.fabric.sdk.android.services.settings;

public class SettingsData {
    public final AppSettingsData appData;

    public SettingsData(AppSettingsData appData) {
        this.appData = appData;
    }
}
