/*
 * Routes shares by strategy like WechatShareDispatcher, except that SDK goes to
 * WechatActivityShare rather than NoOpShare. Unlike the other routers here, shareGif calls the
 * chosen delegate's own shareGif instead of reusing shareImage.
 */
package com.lm.components.share.wechat;

import com.lm.components.share.a.ShareHandler;
import com.lm.components.share.pojo.ShareInfo;
import com.lm.components.share.pojo.ShareStrategy;

public final
class WechatShareRouter implements ShareHandler {

    @Override
    public final void shareImage(ShareInfo share) {
        selectDelegate(share.mShareStrategy)
            .shareImage(share);

    }

    @Override
    public final void shareVideo(ShareInfo share) {
        selectDelegate(share.mShareStrategy)
            .shareVideo(share);
    }

    @Override
    public final void shareText(ShareInfo share) {
        selectDelegate(share.mShareStrategy)
            .shareText(share);
    }

    @Override
    public final void shareGif(ShareInfo share) {
        selectDelegate(share.mShareStrategy)
            .shareGif(share);
    }

    private static ShareHandler selectDelegate(ShareStrategy strategy) {
        switch (strategy) {
            case SDK:
                return new WechatActivityShare();
            case SYSTEM:
                return new WechatSystemShare();
            case TOKEN:
                return new WechatTokenShare();
        }

        // Unmatched strategies fall back to the SDK handler; a null strategy throws
        // NullPointerException at the switch before reaching this line.
        return new WechatActivityShare();
    }
}
