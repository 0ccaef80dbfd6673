// Stand-in for the device register SDK's DeviceRegisterContextAdapter (outside SDK, not served): a DeviceRegisterContext
// seen as an AppContext; values it lacks are empty.
package com.ss.android.deviceregister.core;

import android.content.Context;

import com.ss.android.common.AppContext;
import com.ss.android.deviceregister.DeviceRegisterContext;

public class DeviceRegisterContextAdapter implements AppContext {
    private final DeviceRegisterContext mContext;

    public DeviceRegisterContextAdapter(DeviceRegisterContext context) {
        mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext.getContext();
    }

    @Override
    public String getTweakedChannel() {
        return mContext.getChannel();
    }

    @Override
    public String getManifestVersion() {
        return mContext.getVersion();
    }

    @Override
    public String getChannel() {
        return mContext.getChannel();
    }

    @Override
    public String getDeviceId() {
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
    public long getAbFlag() {
        return 0;
    }

    @Override
    public String getAbGroup() {
        return "";
    }

    @Override
    public String getAbVersion() {
        return "";
    }

    @Override
    public int getAid() {
        return mContext.getAid();
    }

    @Override
    public String getAppName() {
        return mContext.getAppName();
    }

    @Override
    public String getFeedbackAppKey() {
        return "";
    }

    @Override
    public int getManifestVersionCode() {
        return mContext.getVersionCode();
    }

    @Override
    public String getStringAppName() {
        return mContext.getAppName();
    }

    @Override
    public int getUpdateVersionCode() {
        return mContext.getVersionCode();
    }

    @Override
    public String getVersion() {
        return mContext.getVersion();
    }

    @Override
    public int getVersionCode() {
        return mContext.getVersionCode();
    }
}
