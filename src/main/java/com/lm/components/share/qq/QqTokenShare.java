/*
 * Clipboard-based handler for the QQ package; both QQ routers use it for TOKEN.
 */
package com.lm.components.share.qq;

import com.lm.components.share.a.BaseClipboardShareHandler;

public final class QqTokenShare extends BaseClipboardShareHandler {

    @Override
    public final String getPackageName() {
        return "com.tencent.mobileqq";
    }
}
