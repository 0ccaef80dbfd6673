// Stand-in for the com.termino.oversea ad helpers (outside code, not served; the ad service is not rebuilt):
// placement ids; no real one is configured.
package com.termino.oversea.generifys;

public final class AdConfig {
    public static String bannerID = "";

    private AdConfig() {
    }
}
