// Stand-in for the com.termino.oversea ad helpers (outside code, not served; the ad service is not rebuilt):
// counts banner setups and remembers the last step named.
package com.termino.oversea.generifys;

public final class AdTracker {
    public static int callCount;
    public static String lastStep;

    private AdTracker() {
    }

    public static void track(String step) {
        lastStep = step;
    }
}
