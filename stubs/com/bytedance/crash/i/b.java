// Stand-in for the crash SDK's report switches (shortened name): the values the server config
// gives for Java, launch, native crash and ALog reports.
package com.bytedance.crash.i;

public final class b {
    private volatile String javaCrashReport;
    private volatile String launchCrashReport;
    private volatile String nativeCrashReport;
    private volatile String alogReport;

    public void setJavaCrashReport(String value) {
        javaCrashReport = value;
    }

    public void setLaunchCrashReport(String value) {
        launchCrashReport = value;
    }

    public void setNativeCrashReport(String value) {
        nativeCrashReport = value;
    }

    public void setAlogReport(String value) {
        alogReport = value;
    }
}
