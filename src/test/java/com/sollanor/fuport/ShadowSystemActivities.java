/*
 * Shadows the application package manager so the share chooser and the app-details settings page
 * are registered with intent filters before any activity query or resolve. Intents the app sends
 * to them then resolve. Both lookups call install first and then defer to Robolectric's own
 * matching.
 */
package com.sollanor.fuport;

import android.app.ApplicationPackageManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The device's own activities that the app hands on to (Robolectric's device has none): the
 * system's share chooser and the app's page in the system settings. They are in the package
 * manager whenever anything looks for an activity.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowSystemActivities extends ShadowApplicationPackageManager {
    /** Package, activity, the action its filter takes and the data scheme, if any. */
    private static final String[][] SYSTEM = {
            {"android", "com.android.internal.app.ChooserActivity", Intent.ACTION_CHOOSER, null},
            {"com.android.settings", "com.android.settings.applications.InstalledAppDetails", Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package"}};

    @Implementation
    @Override
    protected List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
        install();
        return super.queryIntentActivities(intent, flags);
    }

    @Implementation
    @Override
    protected ResolveInfo resolveActivity(Intent intent, int flags) {
        install();
        return super.resolveActivity(intent, flags);
    }

    /**
     * Repeated calls add nothing: addActivityIfNotPresent skips a known component, and a filter is
     * added only while the activity has none, so every lookup can call this without piling up
     * duplicate filters.
     */
    private void install() {
        for (String[] activity : SYSTEM) {
            ComponentName name = new ComponentName(activity[0], activity[1]);
            addActivityIfNotPresent(name);
            if (getIntentFiltersForActivity(name).isEmpty()) {
                IntentFilter filter = new IntentFilter(activity[2]);
                // An implicit intent given to startActivity is treated as carrying
                // CATEGORY_DEFAULT, so the filter must list it to match.
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                // Only the settings page matches data, and only with the package scheme; the
                // chooser's filter takes no data at all.
                if (activity[3] != null) {
                    filter.addDataScheme(activity[3]);
                }
                addIntentFilterForActivity(name, filter);
            }
        }
    }
}
