/*
 * Turns a share target into the text shown when its app is missing. Six types map to fixed string
 * resources; every other type gets a generic resource message filled with its app name, with a
 * hard-coded English fallback. The type must not be null.
 */
package com.lm.share.helper;

import android.content.Context;

import com.lm.share.R;
import com.lm.share.pojo.ShareAppType;

public final class ShareNotInstallMessages {
    public static String getNotInstalledMessage(Context context, ShareAppType shareAppType) {
        String resultMsg;
        if (shareAppType == ShareAppType.WE_CHAT) {
            return context.getResources().getString(R.string.WeChat_not_install);
        } else if (shareAppType == ShareAppType.FRIEND_CIRCLE) {
            return context.getResources().getString(R.string.WeChat_not_install);
        } else if (shareAppType == ShareAppType.SINA_WEIBO) {
            return context.getResources().getString(R.string.str_wb_not_found_tips);
        } else if (shareAppType == ShareAppType.QQ) {
            return context.getResources().getString(R.string.str_qq_not_found_tips);
        } else if (shareAppType == ShareAppType.QQ_ZONE) {
            return context.getResources().getString(R.string.str_qq_not_found_tips);
        } else if (shareAppType == ShareAppType.DOUYIN) {
            return context.getResources().getString(R.string.TikTok_not_install);
        }

        // The app name fills both placeholders, e.g. FACEBOOK yields "FACEBOOK is not installed or
        // your FACEBOOK version is old" from the fallback. Any exception from loading or
        // formatting the resource switches to that fallback.
        try {
            resultMsg = String.format(context.getResources().getString(R.string.app_not_install), shareAppType.getAppName(), shareAppType.getAppName());
        } catch (Exception e) {
            resultMsg = String.format("%1$s is not installed or your %2$s version is old", shareAppType.getAppName(), shareAppType.getAppName());
        }
        return resultMsg;
    }
}
