// Stand-in for Fabric's UnmetDependencyException (io.fabric.sdk.android:fabric, not served).
package io.fabric.sdk.android.services.concurrency;

public class UnmetDependencyException extends RuntimeException {
    public UnmetDependencyException(String message) {
        super(message);
    }
}
