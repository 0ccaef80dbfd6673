// Stand-in for the crash SDK's crash types.
package com.bytedance.crash;

public enum CrashType {
    JAVA, LAUNCH, NATIVE, ANR, ALL
}
