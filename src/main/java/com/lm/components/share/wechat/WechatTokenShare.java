/*
 * Clipboard-based handler for the com.tencent.mm package, chosen by both Wechat routers for TOKEN.
 */
package com.lm.components.share.wechat;

import com.lm.components.share.a.BaseClipboardShareHandler;

public final class WechatTokenShare extends BaseClipboardShareHandler {

    @Override
    public final String getPackageName() {
        return "com.tencent.mm";
    }
}
