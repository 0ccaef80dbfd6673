/*
 * Carries one immutable set of app identifiers (fpid, aid, app version, app key), created
 * directly, copied from another instance, or assembled through the Builder, whose builder() checks
 * the fields first.
 */
package com.bytedance.common.wschannel;

import com.bytedance.common.utility.StringUtils;

@Deprecated
public class AppInfo {
    final int fpid;
    final int aid;
    final String appkey;
    final int appVersion;

    public AppInfo(int fpid, int aid, int appVersion, String appkey) {
        this.fpid = fpid;
        this.aid = aid;
        this.appkey = appkey;
        this.appVersion = appVersion;
    }

    /**
     * Copies each field from the given instance, so a null argument throws NullPointerException.
     */
    public AppInfo(AppInfo appInfo) {
        fpid = appInfo.fpid;
        aid = appInfo.aid;
        appkey = appInfo.appkey;
        appVersion = appInfo.appVersion;
    }

    public static class Builder {
        private int fpid;
        private int aid;
        private int appVersion;
        private String appkey;

        public static Builder create() {
            return new Builder();
        }

        public Builder setFPID(int fpId) {
            this.fpid = fpId;
            return this;
        }

        public Builder setAid(int aid) {
            this.aid = aid;
            return this;
        }

        public Builder setAppVersion(int appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appkey = appKey;
            return this;
        }

        /**
         * fpid and aid must be positive and appkey non-empty, or a NullPointerException names the
         * failed check; appVersion is not checked, so leaving it unset yields 0.
         */
        public AppInfo builder() {
            if (fpid <= 0) {
                throw new NullPointerException("fpid <= 0");
            }
            if (aid <= 0) {
                throw new NullPointerException("aid <= 0");
            }
            if (StringUtils.isEmpty(appkey)) {
                throw new NullPointerException("appkey is null");
            }
            return new AppInfo(fpid, aid, appVersion, appkey);
        }
    }
}
