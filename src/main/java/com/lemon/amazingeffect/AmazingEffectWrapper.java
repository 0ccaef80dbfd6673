/*
 * Declares static native entry points and loads two native libraries during class initialization,
 * before any of those natives can be called.
 */
package com.lemon.amazingeffect;

public class AmazingEffectWrapper {

    private AmazingEffectWrapper() {
    }

    public static native long//调用引擎
    CreateAmazingEngine();

    public static native String//版本
    GetVersion();

    public static native void SetMaleMakeupEnabled(boolean enable);

    static {
        System.loadLibrary("amazing_engine");//基本引擎
        System.loadLibrary("AmazingEffect");//效果引擎
    }
}
