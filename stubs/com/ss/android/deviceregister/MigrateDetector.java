// Stand-in for the device register SDK's MigrateDetector (outside SDK, not served): says whether the app's data was
// moved to another device, by comparing the ANDROID_ID stored at the first run with the current one.
package com.ss.android.deviceregister;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

public class MigrateDetector {
    private final SharedPreferences mPrefs;
    private final String mAndroidId;

    public MigrateDetector(Context context) {
        mPrefs = context.getSharedPreferences("migrate_detector", Context.MODE_PRIVATE);
        mAndroidId = String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public boolean isMigrate() {
        String stored = mPrefs.getString("android_id", null);
        return stored != null && !stored.equals(mAndroidId);
    }

    /** Records the current device, so the next check compares against it. */
    public void disableComponent() {
        mPrefs.edit().putString("android_id", mAndroidId).apply();
    }
}
