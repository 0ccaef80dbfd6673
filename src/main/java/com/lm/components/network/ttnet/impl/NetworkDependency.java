package com.lm.components.network.ttnet.impl;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.ttnet.a.a;
import com.lm.components.network.ttnet.depend.NetworkDepend;
import com.lm.components.network.ttnet.depend.debug.DebugConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Single shared instance that supplies app and device identity to the network stack; initCronet
 * registers it.
 */
public final class NetworkDependency extends a {

    private static NetworkDependency instance = new NetworkDependency();

    private NetworkDependency() {
    }

    /**
     * metric must be JSON object text. A parse failure or any other throwable is printed and the
     * event is dropped.
     */
    @Override
    public void sendAppMonitorEvent(String metric, String category) {
        try {
            new StringBuilder("Get monitor json = ").append(metric).append(" logType = ").append(category);
            NetworkDepend.appMonitor.monitorLogSend(category, new JSONObject(metric));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 是否为debug包
     */
    @Override
    public boolean loggerDebug() {
        return DebugConfig.enabled;
    }

    /**
     * 服务对接的InstallId
     */
    @Override
    public String getIId() {
        return NetworkDepend.headerBase.installId;
    }

    /**
     * 服务对接的DeviceId
     */
    @Override
    public String getDeviceId() {
        return NetworkDepend.headerBase.deviceId;
    }

    /**
     * 用户ID
     */
    @Override
    public String getUserId() {
        return NetworkDepend.headerBase.userId;
    }

    @Override
    public String getAppId() {
        return String.valueOf(NetworkDepend.headerBase.appInfo.appId);
    }

    @Override
    public String getAppName() {
        return NetworkDepend.headerBase.appInfo.appName;
    }

    @Override
    public String getChannel() {
        return NetworkDepend.headerBase.channel;
    }

    @Override
    public String getVersionCode() {
        return String.valueOf(NetworkDepend.headerBase.versionCode);
    }

    @Override
    public String getVersionName() {
        return NetworkDepend.headerBase.versionName;
    }

    @Override
    public String getUpdateVersionCode() {
        return String.valueOf(NetworkDepend.headerBase.appInfo.updateVersionCode);
    }

    @Override
    public String getManifestVersionCode() {
        return String.valueOf(NetworkDepend.headerBase.appInfo.manifestVersionCode);
    }

    /**
     * The UUID is the device id, not a separate value.
     */
    @Override
    public String getUUID() {
        return getDeviceId();
    }

    /**
     * Comes from the default locale, so it follows the user's locale setting and may be empty.
     */
    @Override
    public String getCarrierRegion() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Reads openudid from a fresh map filled by the common-parameter provider; a missing or empty
     * value gives "".
     */
    @Override
    public String getOpenUdid() {
        Map<String, String> params = new HashMap<>();
        NetworkDepend.commonDependency.putCommonParams(params);
        String openUDID = params.get("openudid");
        if (StringUtils.isEmpty(openUDID)) {
            return "";
        }
        return openUDID;
    }

    @Override
    public String getBypassBOEJSON() {
        return NetworkDepend.extraParams.toString();
    }

    /**
     * The four AB getters always return empty strings.
     */
    @Override
    public String getAbVersion() {
        return "";
    }

    @Override
    public String getAbClient() {
        return "";
    }

    @Override
    public String getAbFeature() {
        return "";
    }

    @Override
    public String getAbFlag() {
        return "";
    }

    /**
     * Registers the same instance with both entry points; any failure is rethrown to the caller.
     */
    public static void initCronet() {
        try {
            org.chromium.d.aor().setAdapter(instance);
            org.chromium.c.aoq().bc(instance);
        } catch (Throwable e) {
            StringBuilder builder = new StringBuilder("load CronetDependManager exception: ");
            builder.append(e);
            throw e;
        }
    }
}
