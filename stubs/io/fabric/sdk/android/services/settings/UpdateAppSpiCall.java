// Stand-in for Fabric's UpdateAppSpiCall (io.fabric.sdk.android:fabric, not served): Fabric's settings
// server is not rebuilt, so the call never succeeds.
package io.fabric.sdk.android.services.settings;

import io.fabric.sdk.android.Kit;
import io.fabric.sdk.android.services.network.HttpRequestFactory;

public class UpdateAppSpiCall {
    public UpdateAppSpiCall(Kit kit, String protocolAndHostOverride, String url, HttpRequestFactory requestFactory) {
    }

    public boolean invoke(AppRequestData data) {
        return false;
    }
}
