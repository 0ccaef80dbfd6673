// Stand-in for Fabric's Settings (io.fabric.sdk.android:fabric, not served): Fabric's settings server
// is not rebuilt, so no settings ever load and awaitSettingsData() has none.
package io.fabric.sdk.android.services.settings;

import io.fabric.sdk.android.Kit;
import io.fabric.sdk.android.services.common.IdManager;
import io.fabric.sdk.android.services.network.HttpRequestFactory;

public class Settings {
    public static class InstanceHolder {
        public static final Settings INSTANCE = new Settings();
    }

    public Settings initialize(Kit kit, IdManager idManager, HttpRequestFactory httpRequestFactory,
            String versionCode, String versionName, String urlEndpoint) {
        return this;
    }

    public boolean loadSettingsData() {
        return false;
    }

    public boolean loadSettingsSkippingCache() {
        return false;
    }

    public SettingsData awaitSettingsData() {
        // Returns null at once, where Fabric's awaitSettingsData() blocks until settings load.
        return null;
    }
}
