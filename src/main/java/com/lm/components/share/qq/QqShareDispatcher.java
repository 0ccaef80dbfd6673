/*
 * Routes each share to a newly created handler chosen by the request's strategy: SYSTEM to
 * QqSystemShare, TOKEN to QqTokenShare and SDK to QqMessageShare. GIFs take the image path.
 */
package com.lm.components.share.qq;

import com.lm.components.share.a.ShareHandler;
import com.lm.components.share.pojo.ShareInfo;
import com.lm.components.share.pojo.ShareStrategy;

public final class QqShareDispatcher implements ShareHandler {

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
     * The trailing return satisfies the compiler, which does not treat an enum switch statement as
     * exhaustive; a null strategy throws NullPointerException at the switch.
     */
    private static ShareHandler selectDelegate(ShareStrategy strategy) {
        switch (strategy) {
            case SYSTEM:
                return new QqSystemShare();
            case TOKEN:
                return new QqTokenShare();
            case SDK:
                return new QqMessageShare();
        }

        return new QqMessageShare();
    }
}
