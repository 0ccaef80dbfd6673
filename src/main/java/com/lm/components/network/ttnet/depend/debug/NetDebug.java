/*
 * Static debug switch for the network layer; log formats its template and arguments only while
 * enabled is set.
 */
package com.lm.components.network.ttnet.depend.debug;

import androidx.annotation.NonNull;

/**
 * 网络层内部日志工具
 **/
public final class NetDebug {

    @NonNull
    private static NetMarker logger = new NetMarkerImpl();

    public static boolean enabled;

    public static void log(String template, Object... args) {
        if (NetDebug.enabled) {
            String.format(template, args);
        }
    }
}
