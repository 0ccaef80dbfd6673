// Stand-in for the push SDK's init options (com.bytedance.push.a_2, outside SDK, not served): the
// app's id, name, channel and versions that the push service registers with.
package com.bytedance.push;

public class a_2 {
    public int aid;
    public String appName;
    public String channel;
    public int updateVersionCode;
    public String versionName;
    public int versionCode;

    public void s(int aid) {
        this.aid = aid;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void u(int updateVersionCode) {
        this.updateVersionCode = updateVersionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void t(int versionCode) {
        this.versionCode = versionCode;
    }
}
