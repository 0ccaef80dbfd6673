// Stand-in for the device register SDK's RegistrationHeaderHelper (outside SDK, not served): the values the
// registration header carries, and the hash of the app's signing certificate.
package com.ss.android.deviceregister.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.ss.android.common.AppContext;
import com.ss.android.deviceregister.core.RegisterServiceController;

import java.security.MessageDigest;

public final class RegistrationHeaderHelper {
    static volatile AppContext sAppContext;
    static volatile RegisterServiceController sController;
    static volatile int sAppId;
    static volatile String sChannel;
    static volatile String sCustomVersion;
    static volatile String sSdkVersion;
    static volatile String sOldDeviceId;
    static volatile boolean sForbidPhoneDetail;

    private RegistrationHeaderHelper() {
    }

    public static void setAppContext(AppContext appContext) {
        sAppContext = appContext;
    }

    public static void setRegisterController(RegisterServiceController controller) {
        sController = controller;
    }

    public static void setAppId(int appId) {
        sAppId = appId;
    }

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    public static void setCustomVersion(String version) {
        sCustomVersion = version;
    }

    public static void setSDKVersion(String version) {
        sSdkVersion = version;
    }

    public static void setOldDeviceId(String deviceId) {
        sOldDeviceId = deviceId;
    }

    public static void setForbidReportPhoneDetailInfo(boolean forbid) {
        sForbidPhoneDetail = forbid;
    }

    /** MD5 (hex) of the first signing certificate, or null. */
    public static String getSigHash(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray())) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
