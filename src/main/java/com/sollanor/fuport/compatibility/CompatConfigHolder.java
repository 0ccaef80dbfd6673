/*
 * A static slot for the CompatHost that SvrDeviceInfo.init and LoginGuideDialog read; it is null
 * until assigned.
 */
package com.sollanor.fuport.compatibility;

/** The host that the stored device config is read through; set at app start. */
public final class CompatConfigHolder {
    public static CompatHost config;

    private CompatConfigHolder() {
    }
}
