// Stand-in for the com.termino.oversea ad helpers (outside code, not served; the ad service is not rebuilt):
// a check object the banner setup may build; it holds the given name.
package com.termino.oversea.generifys;

public final class AdCheck {
    public final String name;

    public AdCheck(String name) {
        this.name = name;
    }
}
