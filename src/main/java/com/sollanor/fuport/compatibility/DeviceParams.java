/*
 * Four boolean switches filled from the config's "device" object when parse reaches
 * SvrDeviceInfo.deviceParams, then passed to CompatHost.applyCameraParams along with the camera
 * section.
 */
package com.sollanor.fuport.compatibility;

/** The device switches that the host hands to the camera code with the camera section. */
public final class DeviceParams extends LevelListener {
    @SvrDeviceInfo.ConfigHandler(key = "flagA")
    public boolean flagA;

    @SvrDeviceInfo.ConfigHandler(key = "flagB")
    public boolean flagB;

    @SvrDeviceInfo.ConfigHandler(key = "flagC")
    public boolean flagC;

    @SvrDeviceInfo.ConfigHandler(key = "flagD")
    public boolean flagD;
}
