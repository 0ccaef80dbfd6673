/*
 * A decode-ability exception that keeps the given SDK level next to a fixed minimum of Lollipop.
 */
package com.sollanor.fuport.common.media;

import android.os.Build;

public class UnsupportedSystemSdk extends NoAbilityDecodeException {
    private int sdkVersion;
    private int minSdkVersion = Build.VERSION_CODES.LOLLIPOP;

    public UnsupportedSystemSdk(String msg, int sdkVer) {
        super(msg);
        this.sdkVersion = sdkVer;
    }
}
