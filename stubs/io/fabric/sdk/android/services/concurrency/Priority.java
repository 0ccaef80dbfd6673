// Stand-in for Fabric's Priority (io.fabric.sdk.android:fabric, not served): task priorities, highest last.
package io.fabric.sdk.android.services.concurrency;

public enum Priority {
    LOW, NORMAL, HIGH, IMMEDIATE
}
