/*
 * Decides whether the share entry can be used and, if so, runs the share SDK's check. Remote
 * settings can switch the entry off; otherwise the client key from the share config is registered
 * and the SDK's boolean result is returned.
 */
package com.sollanor.fuport.business.decorate;

import android.app.Activity;

import com.sollanor.fuport.business.remotesettings.ShareSettingsFacade;
import com.bytedance.sdk.open.tiktok.a_2;
import com.bytedance.sdk.open.tiktok.b_2;
import com.lm.components.share.pojo.ShareConfig;

public final class DouyinShareHelper {

    public static boolean shareToDouyin(Activity activity) {
        ShareSettingsFacade.DouyinShareSettingsEntity douyinShareSettings = ShareSettingsFacade.getInstance().douyinShareSettings;
        // 远程配置关闭抖音入口时直接返回 false
        if (!(douyinShareSettings == null ? false : !douyinShareSettings.douyin_show_open)) {

            // Missing settings count as open. The client key is registered again on every call,
            // before the activity check.
            a_2.a(new b_2(ShareConfig.Registry.INSTANCE.config.douyinClientKey));
            return a_2.Y(activity).jt();
        } else {
            return false;
        }
    }
}
