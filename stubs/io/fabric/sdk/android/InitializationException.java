// Stand-in for Fabric's InitializationException (io.fabric.sdk.android:fabric, not served).
package io.fabric.sdk.android;

public class InitializationException extends RuntimeException {
    public InitializationException(String message) {
        super(message);
    }
}
