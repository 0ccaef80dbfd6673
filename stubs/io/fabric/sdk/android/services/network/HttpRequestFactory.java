// Stand-in for Fabric's HttpRequestFactory (io.fabric.sdk.android:fabric, not served): the factory
// that settings calls would send their requests with; Fabric's settings server is not rebuilt.
package io.fabric.sdk.android.services.network;

/**
 * Empty, unlike Fabric's, which declares request-building methods.
 */
public interface HttpRequestFactory {
}
