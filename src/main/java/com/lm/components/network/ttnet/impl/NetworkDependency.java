/*
 * Supplies the a adapter with app and device identity, read on each call from
 * NetworkDepend.getHeaderBase(), so every getter reflects whatever the header base returns at that
 * moment. A single instance is created eagerly, and initCronet registers it with two org.chromium
 * entry points. Monitor events are forwarded to the monitor service, and the four ab getters
 * always return empty strings.
 */
package com.lm.components.network.ttnet.impl;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.ttnet.a.a;
import com.lm.components.network.ttnet.depend.NetworkDepend;
import com.lm.components.network.ttnet.depend.debug.NetDebug;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class NetworkDependency extends a {

    /**
     * This is the only instance, since the constructor is private, and it is the one initCronet
     * registers.
     */
    private static NetworkDependency instance = new NetworkDependency();

    private NetworkDependency() {
    }

    @Override
    public void sendAppMonitorEvent(String metric, String category) {
        try {
            // metric must be JSON object text. A parse failure or a missing monitor service is
            // printed rather than thrown, so that event is dropped.
            NetworkDepend.getMonitorService().monitorLogSend(category, new JSONObject(metric));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 是否为debug包
     */
    @Override
    public boolean loggerDebug() {
        return NetDebug.enabled;
    }

    /**
     * 服务对接的InstallId
     */
    @Override
    public String getIId() {
        return NetworkDepend.getHeaderBase().getInstallId();
    }

    /**
     * 服务对接的DeviceId
     */
    @Override
    public String getDeviceId() {
        return NetworkDepend.getHeaderBase().getDeviceId();
    }

    /**
     * 用户ID
     */
    @Override
    public String getUserId() {
        return NetworkDepend.getHeaderBase().getUserId();
    }

    @Override
    public String getAppId() {
        // Numeric version fields are turned into decimal text. For example, an app id of 1128
        // becomes "1128".
        return String.valueOf(NetworkDepend.getHeaderBase().getVersionInfo().getAppId());
    }

    @Override
    public String getAppName() {
        return NetworkDepend.getHeaderBase().getVersionInfo().getAppName();
    }

    @Override
    public String getChannel() {
        return NetworkDepend.getHeaderBase().getChannel();
    }

    @Override
    public String getVersionCode() {
        return String.valueOf(NetworkDepend.getHeaderBase().getVersionInfo().getVersionCode());
    }

    @Override
    public String getVersionName() {
        return NetworkDepend.getHeaderBase().getVersionInfo().getVersionName();
    }

    @Override
    public String getUpdateVersionCode() {
        return String.valueOf(NetworkDepend.getHeaderBase().getVersionInfo().getUpdateVersionCode());
    }

    @Override
    public String getManifestVersionCode() {
        return String.valueOf(NetworkDepend.getHeaderBase().getVersionInfo().getManifestVersionCode());
    }

    @Override
    public String getUUID() {
        // Reuses the device id, so the UUID and the device id are always the same value.
        return getDeviceId();
    }

    @Override
    public String getCarrierRegion() {
        // Uses the country of the default locale, for example "US" for en_US. It is empty when the
        // locale has no country.
        return Locale.getDefault().getCountry();
    }

    /**
     * Reads openudid from a fresh map filled with the app's common parameters; a missing or empty
     * value gives "".
     */
    @Override
    public String getOpenUdid() {
        Map<String, String> params = new HashMap<>();
        // getCommonParams must not return null, because HashMap.putAll throws NullPointerException
        // on a null map.
        params.putAll(NetworkDepend.getHeaderBase().getCommonParams());
        String openUDID = params.get("openudid");
        if (StringUtils.isEmpty(openUDID)) {
            return "";
        }
        return openUDID;
    }

    @Override
    public String getBypassBOEJSON() {
        // Serializes NetworkDepend.extraInfo with toString on every call.
        return NetworkDepend.extraInfo.toString();
    }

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

    public static void initCronet() {
        try {
            // Both registrations receive the same instance. A Throwable from either one is
            // rethrown unchanged.
            org.chromium.d.aor().setAdapter(instance);
            org.chromium.c.aoq().bc(instance);
        } catch (Throwable e) {
            throw e;
        }
    }
}
