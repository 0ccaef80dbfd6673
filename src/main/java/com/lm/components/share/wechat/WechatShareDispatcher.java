/*
 * Routes each share by strategy to a new handler: SYSTEM to WechatSystemShare, TOKEN to
 * WechatTokenShare and SDK to NoOpShare, so SDK shares do nothing here. GIFs take the image path.
 */
package com.lm.components.share.wechat;

import com.lm.components.share.a.ShareHandler;
import com.lm.components.share.pojo.ShareInfo;
import com.lm.components.share.pojo.ShareStrategy;

public final class WechatShareDispatcher implements ShareHandler {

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
        shareImage(share);
    }

    /**
     * The trailing return covers any constant the switch misses and satisfies the compiler; a null
     * strategy throws NullPointerException at the switch.
     */
    private static ShareHandler selectDelegate(ShareStrategy strategy) {
        switch (strategy) {
            case SYSTEM:
                return new WechatSystemShare();
            case TOKEN:
                return new WechatTokenShare();
            case SDK:
                return new NoOpShare();
        }

        return new NoOpShare();
    }
}
