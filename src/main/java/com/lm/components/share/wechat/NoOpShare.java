/*
 * Handler whose four methods all have empty bodies. WechatShareDispatcher returns it for SDK and
 * for any unmatched strategy, so those shares have no effect.
 */
package com.lm.components.share.wechat;

import com.lm.components.share.a.ShareHandler;
import com.lm.components.share.pojo.ShareInfo;

final class NoOpShare implements ShareHandler {

    @Override
    public final void shareImage(ShareInfo share) {}

    @Override
    public final void shareVideo(ShareInfo share) {}

    @Override
    public final void shareText(ShareInfo share) {}

    @Override
    public final void shareGif(ShareInfo share) {}
}
