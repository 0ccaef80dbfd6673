/*
 * Registers or refreshes the app's record with a remote settings service as a background kit task.
 * onPreExecute reads installer, version code and name, label and target SDK from the
 * PackageManager, and returns false if the package lookup fails. doInBackground then fetches
 * settings, merges the scanned kit list with the kits passed in, and, depending on the app status
 * returned, creates the app remotely, updates it, or reloads settings. The fields filled in
 * onPreExecute are read later by fetchSettingsData and buildSettingsRequest, so that call order is
 * required.
 */
package io.fabric.sdk.android;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import io.fabric.sdk.android.services.common.ApiKey;
import io.fabric.sdk.android.services.common.CommonUtils;
import io.fabric.sdk.android.services.common.DeliveryMechanism;
import io.fabric.sdk.android.services.network.DefaultHttpRequestFactory;
import io.fabric.sdk.android.services.network.HttpRequestFactory;
import io.fabric.sdk.android.services.settings.AppRequestData;
import io.fabric.sdk.android.services.settings.AppSettingsData;
import io.fabric.sdk.android.services.settings.CreateAppSpiCall;
import io.fabric.sdk.android.services.settings.IconRequest;
import io.fabric.sdk.android.services.settings.Settings;
import io.fabric.sdk.android.services.settings.SettingsData;
import io.fabric.sdk.android.services.settings.UpdateAppSpiCall;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

final class KitsInitializer extends Kit<Object> {
    private PackageManager packageManager;
    /**
     * Package details below stay null until onPreExecute fills them; request building reads them
     * afterwards.
     */
    private PackageInfo packageInfo = null;
    private String packageName = null;
    private String installerPackageName = null;
    private String versionName = null;
    private String versionCode = null;
    private String appLabel = null;
    private String targetSdkVersion = null;
    private final HttpRequestFactory httpRequestFactory = new DefaultHttpRequestFactory();
    /**
     * Kits passed in; mergeKits adds any of them the scan did not report.
     */
    private final Collection<Kit> kits;
    /**
     * Result of a kit scan; may be null, in which case an empty map is used.
     */
    private final Future<Map<String, KitInfo>> kitsFuture;

    @Override
    protected final Object doInBackground() {
        // The Boolean from the settings request is returned as the task's result.
        return performSettingsRequest();
    }

    public KitsInitializer(Future<Map<String, KitInfo>> kitsFuture, Collection<Kit> kits) {
        this.kitsFuture = kitsFuture;
        this.kits = kits;
    }

    @Override
    protected final boolean onPreExecute() {
        try {
            this.installerPackageName = this.idManager.getInstallerPackageName();
            this.packageManager = this.context.getPackageManager();
            this.packageName = this.context.getPackageName();
            this.packageInfo = this.packageManager.getPackageInfo(this.packageName, 0);
            this.versionCode = Integer.toString(this.packageInfo.versionCode);
            // A missing version name falls back to "0.0", so requests never carry a null name.
            this.versionName = this.packageInfo.versionName == null ? "0.0" : this.packageInfo.versionName;
            this.appLabel = this.packageManager.getApplicationLabel(this.context.getApplicationInfo()).toString();
            this.targetSdkVersion = Integer.toString(this.context.getApplicationInfo().targetSdkVersion);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns true only when settings were fetched and the chosen status branch succeeded. It
     * returns false if fetching settings failed or any later step threw, including a failed or
     * interrupted kitsFuture.get.
     */
    private Boolean performSettingsRequest() {
        Map<String, KitInfo> mergeKits;
        // The icon hash is computed up front and used only by the create and update branches.
        String iconHash = CommonUtils.getAppIconHash(this.context);
        SettingsData fetchSettingsData = fetchSettingsData();
        boolean z = false;
        if (fetchSettingsData != null) {
            try {
                if (this.kitsFuture != null) {
                    // Blocks until the kit scan finishes.
                    mergeKits = this.kitsFuture.get();
                } else {
                    mergeKits = new HashMap<>();
                }
                AppSettingsData appData = fetchSettingsData.appData;
                // mergeKits adds to the map in place, so the future's map gains the extra kits.
                Collection<KitInfo> values = mergeKits(mergeKits, this.kits).values();
                if ("new".equals(appData.status)) {
                    // Status "new" means the app is created remotely; settings are reloaded,
                    // bypassing the cache, only if that call returns true, otherwise the result
                    // stays false.
                    AppRequestData requestData = buildSettingsRequest(IconRequest.build(this.context, iconHash), values);
                    if (new CreateAppSpiCall(this, getApiEndpoint(), appData.url, this.httpRequestFactory).invoke(requestData)) {
                        z = Settings.InstanceHolder.INSTANCE.loadSettingsSkippingCache();
                    }
                } else if ("configured".equals(appData.status)) {
                    z = Settings.InstanceHolder.INSTANCE.loadSettingsSkippingCache();
                } else if (appData.updateRequired) {
                    AppRequestData requestData = buildSettingsRequest(IconRequest.build(this.context, iconHash), values);
                    new UpdateAppSpiCall(this, getApiEndpoint(), appData.url, this.httpRequestFactory).invoke(requestData);
                    z = true;
                } else {
                    z = true;
                }
                return Boolean.valueOf(z);
            } catch (Exception e) {
                // A failed settings request leaves the result false.
            }
        }
        return false;
    }

    /**
     * Initializes the shared Settings instance with this kit, the id manager, the request factory,
     * the version code and name and the endpoint, starts loading, then blocks in
     * awaitSettingsData. Any exception gives null, which makes performSettingsRequest return
     * false.
     */
    private SettingsData fetchSettingsData() {
        try {
            Settings settings = Settings.InstanceHolder.INSTANCE;
            settings.initialize(this, this.idManager, this.httpRequestFactory, this.versionCode, this.versionName, getApiEndpoint()).loadSettingsData();
            return settings.awaitSettingsData();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Entries already in the map win; a kit is added, with source "binary", only if its identifier
     * is missing. Example: map {A}, kits A and B gives {A, B}, with A unchanged.
     */
    private static Map<String, KitInfo> mergeKits(Map<String, KitInfo> map, Collection<Kit> collection) {
        for (Kit kit : collection) {
            if (!map.containsKey(kit.getIdentifier())) {
                map.put(kit.getIdentifier(), new KitInfo(kit.getIdentifier(), kit.getVersion(), "binary"));
            }
        }
        return map;
    }

    private AppRequestData buildSettingsRequest(IconRequest iconRequest, Collection<KitInfo> collection) {
        // The delivery mechanism id is derived from the installer package name, and the instance
        // id from the resolved build id.
        return new AppRequestData(new ApiKey().getValue(this.context), this.idManager.appIdentifier, this.versionName, this.versionCode, CommonUtils.createInstanceIdFrom(CommonUtils.resolveBuildId(this.context)), this.appLabel, DeliveryMechanism.determineFrom(this.installerPackageName).getId(), this.targetSdkVersion, "0", iconRequest, collection);
    }

    private String getApiEndpoint() {
        // Reads the endpoint from the app's string resources under this key.
        return CommonUtils.getStringsFileValue(this.context, "com.crashlytics.ApiEndpoint");
    }

    @Override
    public final String getIdentifier() {
        return "io.fabric.sdk.android:fabric";
    }

    @Override
    public final String getVersion() {
        return "1.4.2.22";
    }
}
