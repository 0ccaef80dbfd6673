/*
 * Entry points that build a DeeplinkHelper from a link string and launch it, with a variant that
 * records a type first and proceeds only for web-page links.
 */
package com.sollanor.fuport.core.deeplink;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.lemon.faceu.plugin.camera.config.CameraConfig;
import com.lemon.faceu.sdk.utils.Logger;

public final class DeeplinkRouter {
    public static void launchDeeplink(Activity activity, String deeplink) {
        if (activity == null || TextUtils.isEmpty(deeplink)) {
            return;
        }

        // Any exception from parsing or launching is logged and swallowed, so callers never see a
        // failure.
        try {
            Uri uri = Uri.parse(deeplink);
            DeeplinkHelper helper = new DeeplinkHelper(uri);
            helper.launch(activity);
        } catch (Exception e) {
            Logger.d("DeeplinkRouter", e.getMessage());
        }
    }

    public static void launchDeeplinkWithType(Activity activity, String deeplink, int type) {
        if (activity == null || TextUtils.isEmpty(deeplink)) {
            return;
        }

        // The type is written to the shared CameraConfig before the page check, so it is stored
        // even when the link is never launched.
        CameraConfig kp = CameraConfig.getInstance();
        kp.deeplinkType = type;

        Uri uri = Uri.parse(deeplink);
        DeeplinkHelper helper = new DeeplinkHelper(uri);
        String page = helper.getTargetPage();
        // Only links classified as H5, meaning a non-empty url parameter, are launched; unlike
        // launchDeeplink, this path has no exception handling.
        if (!DeeplinkParser.DeepLinkPage.H5.getPage().equals(page)) {
            return;
        }

        helper.launch(activity);
    }
}
