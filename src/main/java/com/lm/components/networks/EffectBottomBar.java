/*
 * Holds client identity and environment strings; RequestScheduler copies these fields into request
 * headers and signs some of them.
 */
package com.lm.components.networks;

/**
 * 客户端参数，如did、uid、渠道、版本等
 **/
public final class EffectBottomBar {
    //设备唯一id
    public String deviceId;
    //设备安装app后的唯一标识id
    public String installId;

    public String did;
    public String channel;
    public String appVersion;
    public String userId;

    public String version;
    public String language;
    //设备系统版本号
    public String osVersion;
    public String ssid;
    public String location;
    public String platform;
}
