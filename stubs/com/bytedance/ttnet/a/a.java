// Stand-in for TTNet's Cronet dependency adapter (`com.bytedance.ttnet.a.a`, not served): what the
// native Cronet engine asks the app for (ids, versions, monitor events). That engine is not part of
// this build, so nothing asks; an app's adapter overrides these.
package com.bytedance.ttnet.a;

public abstract class a {
    public abstract void sendAppMonitorEvent(String metric, String category);

    public abstract boolean loggerDebug();

    public abstract String getIId();

    public abstract String getDeviceId();

    public abstract String getUserId();

    public abstract String getAppId();

    public abstract String getAppName();

    public abstract String getChannel();

    public abstract String getVersionCode();

    public abstract String getVersionName();

    public abstract String getUpdateVersionCode();

    public abstract String getManifestVersionCode();

    public abstract String getUUID();

    public abstract String getCarrierRegion();

    public abstract String getOpenUdid();

    public abstract String getBypassBOEJSON();

    public abstract String getAbVersion();

    public abstract String getAbClient();

    public abstract String getAbFeature();

    public abstract String getAbFlag();
}
