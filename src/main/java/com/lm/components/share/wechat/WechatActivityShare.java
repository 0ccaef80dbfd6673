/*
 * WechatShareRouter uses this handler for the SDK strategy. Each method only reads the activity
 * reference and discards the result, and no intent is started. Creating an instance also creates a
 * WechatConstants, which runs that class's static initialization.
 */
package com.lm.components.share.wechat;

import com.lm.components.share.a.ShareHandler;
import com.lm.components.share.pojo.ShareInfo;

public final
class WechatActivityShare implements ShareHandler {
    private WechatConstants constants = new WechatConstants();

    @Override
    public final void shareImage(ShareInfo share) {
        if (share.getActivity() != null) {
            share.getActivity();
            share.getActivity();
        }
    }

    @Override
    public final void shareVideo(ShareInfo share) {
        if (share.getActivity() != null) {
            share.getActivity();
        }
    }

    @Override
    public final void shareText(ShareInfo share) {
        share.getActivity();
    }

    @Override
    public final void shareGif(ShareInfo share) {
        share.getActivity();
    }
}
