// Stand-in for TTNet's engine state (`com.bytedance.ttnet.b_2`): jB() is why the Cronet engine failed
// to start; it is not part of this build and was never started, so there is none (null).
package com.bytedance.ttnet;

public final class b_2 {
    private b_2() {
    }

    public static String jB() {
        return null;
    }
}
