// Stand-in for the com.termino.oversea ad helpers (outside code, not served; the ad service is not rebuilt):
// counts banner setups and remembers the last step named.
package com.termino.oversea.generifys;

public final class AdState {
    public static int callCount;
    public static String lastStep;

    private AdState() {
    }

    public static void mark(String step) {
        lastStep = step;
    }
}
