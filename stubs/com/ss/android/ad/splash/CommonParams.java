// Stand-in for the splash-ad SDK's CommonParams (outside SDK, not served): the app and device values the ad
// requests carry.
package com.ss.android.ad.splash;

/**
 * Immutable value object whose fields are copied from a Builder when it is constructed, so later
 * Builder calls do not change it. Any Builder field left unset stays null and prints as "null" in
 * toString.
 */
public class CommonParams {
    private final String mAid;
    private final String mAppName;
    private final String mChannel;
    private final String mDeviceId;
    private final String mInstallId;
    private final String mOpenUdid;
    private final String mUUID;
    private final String mVersionCode;
    private final String mVersionName;

    public CommonParams(Builder builder) {
        mAid = builder.aid;
        mAppName = builder.appName;
        mChannel = builder.channel;
        mDeviceId = builder.deviceId;
        mInstallId = builder.installId;
        mOpenUdid = builder.openUdid;
        mUUID = builder.uuid;
        mVersionCode = builder.versionCode;
        mVersionName = builder.versionName;
    }

    public String getAid() {
        return mAid;
    }

    public String getChannel() {
        return mChannel;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getInstallId() {
        return mInstallId;
    }

    public String getVersionCode() {
        return mVersionCode;
    }

    @Override
    public String toString() {
        return "CommonParams{aid=" + mAid + ", appName=" + mAppName + ", channel=" + mChannel
                + ", deviceId=" + mDeviceId + ", installId=" + mInstallId + ", openUdid=" + mOpenUdid
                + ", uuid=" + mUUID + ", versionCode=" + mVersionCode + ", versionName=" + mVersionName + "}";
    }

    public static class Builder {
        String aid;
        String appName;
        String channel;
        String deviceId;
        String installId;
        String openUdid;
        String uuid;
        String versionCode;
        String versionName;

        public Builder aid(String aid) {
            this.aid = aid;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder installId(String installId) {
            this.installId = installId;
            return this;
        }

        public Builder openUdid(String openUdid) {
            this.openUdid = openUdid;
            return this;
        }

        public Builder UUID(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder versionCode(String versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public Builder versionName(String versionName) {
            this.versionName = versionName;
            return this;
        }
    }
}
