// Stand-in for Fabric's IdManager (io.fabric.sdk.android:fabric, not served): the app and install
// identifiers kits are started with, and the app's installer.
package io.fabric.sdk.android.services.common;

import android.content.Context;

import io.fabric.sdk.android.Kit;

import java.util.Collection;

public class IdManager {
    public final String appIdentifier;
    public final String appInstallIdentifier;
    private final Context context;

    /**
     * The kits are dropped here; Fabric's IdManager keeps them to gather device identifiers.
     */
    public IdManager(Context context, String appIdentifier, String appInstallIdentifier, Collection<Kit> kits) {
        this.appIdentifier = appIdentifier;
        this.appInstallIdentifier = appInstallIdentifier;
        this.context = context;
    }

    /** The package that installed the app, or "" when none did. */
    public String getInstallerPackageName() {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }
}
