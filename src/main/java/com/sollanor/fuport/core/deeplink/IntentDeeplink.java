/*
 * Extracts a deeplink carried in an Intent's extras and keeps its target page, raw string and
 * origin flag in a DeeplinkInfo. The constructor reads the link under uri_cmd_full, first as a Uri
 * and then as a String, and builds a DeeplinkHelper from it. openDeeplink later runs that helper
 * against an activity, and the getters only expose the stored info.
 */
package com.sollanor.fuport.core.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 外部或activity之间传递的intent对象中获取的deeplink
 */
public final class IntentDeeplink {

    private Context mContext;
    public DeeplinkInfo info = null;

    DeeplinkHelper deeplinkHelper;

    public IntentDeeplink(boolean fromSplashActivity, Intent intent, Context context) {
        mContext = context;
        info = new DeeplinkInfo();
        info.initialized = false;

        // 从其他activity转跳的intent对象，都有可能有内部scheme link
        if (intent == null || intent.getExtras() == null) {
            // An intent without extras leaves info at its defaults: page and uriString null,
            // fromInternal false.
            return;
        }

        // The key may hold either a Parcelable Uri or a plain string, such as the one
        // MainPageParser puts in its Bundle, so both forms are tried.
        Uri uri = intent.getParcelableExtra("uri_cmd_full");
        if (uri == null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String deeplinkString = bundle.getString("uri_cmd_full");
                if (deeplinkString != null) {
                    uri = Uri.parse(deeplinkString);
                }
            }
        }

        if (uri != null) {
            if (uri != null) {
                deeplinkHelper = new DeeplinkHelper(uri);
                info.page  = deeplinkHelper.getTargetPage();
                info.uriString = uri.toString();
            }

        } else if (!fromSplashActivity) {
            // The activity index is read only when no link was found and fromSplashActivity is
            // false; a missing extra keeps the current value.
            info.activityIndex = intent.getIntExtra("activity_index", info.activityIndex);
        }

        // Read whether or not a link was present.
        info.fromInternal = intent.getBooleanExtra("is_from_internal", false);
    }

    /**
     * 跳转到targetActivity对应的目的地
     *
     * @param targetAct 目标activity 可以是intent对应的activity
     */
    public final void openDeeplink(Activity targetAct) {
        // Does nothing when the intent carried no link.
        if (deeplinkHelper == null) {
            return;
        }

        deeplinkHelper.launch(targetAct);
    }

    /**
     * 从intent中获取的deeplink信息对象，包括该intent对应的要进的目标页面
     */
    public final class DeeplinkInfo {
        public boolean initialized;
        int activityIndex;
        public String page;

        public String uriString;

        public boolean fromInternal;

        protected DeeplinkInfo() {

        }
    }

    /**
     * 获取当前的目标页面
     */
    public final String getPage() {
        return info.page;
    }

    /**
     * 获取deeplink原始地址
     */
    public final String getUriString() {
        return info.uriString;
    }


    /**
     * 判断是否为内部跳转
     */
    public final boolean isFromInternal() {
        return info.fromInternal;
    }

}
