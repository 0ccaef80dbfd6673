/*
 * One-method callback receiving an int id; ServiceTable registers CameraFactory as its provider.
 */
package my.maya.android.sdk.service_common.contracts;

public interface CameraRatioListener {
    void setCameraRatio(int id);
}
