/*
 * Configures BaseShareHandler for the com.tencent.mm package and its ShareToTimeLineUI component,
 * and createChooser returns its argument unchanged. Both Wechat routers select this handler for
 * SYSTEM.
 */
package com.lm.components.share.wechat;

import android.content.ComponentName;
import android.content.Intent;

import com.lm.components.share.a.BaseShareHandler;

final class WechatSystemShare extends BaseShareHandler {

    @Override
    public final ComponentName getComponentName() {
        return new ComponentName("com.tencent.mm",
            "com.tencent.mm.ui.tools.ShareToTimeLineUI");
    }

    @Override
    public final Intent createChooser(Intent target) {
        return target;
    }

    @Override
    public final String getPackageName() {
        return "com.tencent.mm";
    }
}
