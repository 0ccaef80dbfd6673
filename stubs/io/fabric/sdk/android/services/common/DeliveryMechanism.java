// Stand-in for Fabric's DeliveryMechanism (io.fabric.sdk.android:fabric, not served): how the app was
// installed, told by the installer package (none: a developer install).
package io.fabric.sdk.android.services.common;

public enum DeliveryMechanism {
    /**
     * Fabric also defines USER_SIDELOAD and TEST_DISTRIBUTION, left out here.
     */
    DEVELOPER(1), APP_STORE(4);

    private final int id;

    DeliveryMechanism(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static DeliveryMechanism determineFrom(String installerPackageName) {
        return installerPackageName == null || installerPackageName.isEmpty() ? DEVELOPER : APP_STORE;
    }
}
