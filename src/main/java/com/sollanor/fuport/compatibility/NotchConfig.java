/*
 * Keeps a device's notch settings (whether a cutout exists, its height and a selfie flip flag),
 * each tagged with a config key; the constructor calls reset so every value starts at false or
 * zero.
 */
package com.sollanor.fuport.compatibility;

public final class NotchConfig extends LevelListener {

    public NotchConfig() {
        this.reset();
    }

    @SvrDeviceInfo.ConfigHandler(key = "hasconcave")
    private boolean hasConcave;

    @SvrDeviceInfo.ConfigHandler(key = "flipSelfie")
    private boolean flipSelfie;

    @SvrDeviceInfo.ConfigHandler(key = "concaveheight")
    private int concaveHeight;

    public final void reset() {
        this.hasConcave = false;
        this.concaveHeight = 0;
        this.flipSelfie = false;
    }
}
