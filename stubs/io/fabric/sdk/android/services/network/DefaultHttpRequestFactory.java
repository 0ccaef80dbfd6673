// Stand-in for Fabric's DefaultHttpRequestFactory (io.fabric.sdk.android:fabric, not served).
package io.fabric.sdk.android.services.network;

public class DefaultHttpRequestFactory implements HttpRequestFactory {
}
