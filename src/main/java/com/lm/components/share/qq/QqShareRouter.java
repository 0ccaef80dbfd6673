/*
 * Routes like QqShareDispatcher but toward the zone handlers: SYSTEM goes to QzoneSystemShare,
 * TOKEN to QqTokenShare and SDK to QqZoneShare, each created anew per call. shareGif sends GIFs
 * down the image path.
 */
package com.lm.components.share.qq;

import com.lm.components.share.a.ShareHandler;
import com.lm.components.share.pojo.ShareInfo;
import com.lm.components.share.pojo.ShareStrategy;

public final class QqShareRouter implements ShareHandler {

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

    private static ShareHandler selectDelegate(ShareStrategy strategy) {
        switch (strategy) {
            case SYSTEM:
                return new QzoneSystemShare();
            case TOKEN:
                return new QqTokenShare();
            case SDK:
                return new QqZoneShare();
        }

        // Reached for any ShareStrategy constant not matched above, which defaults to QqZoneShare;
        // a null strategy throws before this line.
        return new QqZoneShare();
    }
}
