// Stand-in for the APM SDK's app version fields.
package com.bytedance.apm.model;

public final class VersionInfo {
    public String versionCode;
    public String versionName;
    public String manifestVersionCode;
    public String updateVersionCode;
    public String appVersion;
}
