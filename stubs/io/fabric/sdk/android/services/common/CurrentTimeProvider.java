// Stand-in for Fabric's CurrentTimeProvider (io.fabric.sdk.android:fabric, not served).
package io.fabric.sdk.android.services.common;

public interface CurrentTimeProvider {
    long getCurrentTimeMillis();
}
