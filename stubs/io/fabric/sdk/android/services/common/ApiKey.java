// Stand-in for Fabric's ApiKey (io.fabric.sdk.android:fabric, not served): the app's Fabric key from
// its manifest meta-data, null when the manifest has none.
package io.fabric.sdk.android.services.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ApiKey {
    public String getValue(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Only the manifest is read; Fabric's ApiKey also checks string resources.
            return info.metaData == null ? null : info.metaData.getString("io.fabric.ApiKey");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
