// Stand-in for the crash trigger's JNI bridge into its native library "break" (loaded by
// TriggerDialog), which is not part of this build. Each entry crashes in native code when the
// library is there; without it a call fails with UnsatisfiedLinkError.
package com.bytedance.crashtrigger.factory.crash.nativeC;

public final class NativeCrashImpl {
    private NativeCrashImpl() {
    }

    public static native void NativeCrashMapM();

    public static native void NativeCrashMapT();

    public static native void NativeCrashRegisterM();

    public static native void NativeCrashRegisterT();
}
