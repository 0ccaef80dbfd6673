// Stand-in for Fabric's onboarding kit (obfuscated `l`, io.fabric.sdk.android:fabric, not served).
// Every other kit waits for it. It waits for the kits finder and succeeds; registering the app with
// Fabric's settings server (the tree's KitsInitializer) is not rebuilt, as that server is not.
package io.fabric.sdk.android;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Future;

final class l extends h<Boolean> {
    private final Future<Map<String, j>> mKitsFuture;

    l(Future<Map<String, j>> kitsFuture, Collection<h> kits) {
        mKitsFuture = kitsFuture;
    }

    @Override
    protected Boolean doInBackground() {
        try {
            mKitsFuture.get();
            return Boolean.TRUE;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    @Override
    public String getIdentifier() {
        return "io.fabric.sdk.android:fabric";
    }

    @Override
    public String getVersion() {
        return "1.4.2.22";
    }
}
