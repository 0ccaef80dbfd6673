/*
 * Contract every share target implements: one entry per content kind, each taking the whole
 * ShareInfo.
 */
package com.lm.components.share.a;

import com.lm.components.share.pojo.ShareInfo;

public interface ShareHandler {
    void shareImage(ShareInfo shareInfo);

    void shareVideo(ShareInfo shareInfo);

    void shareText(ShareInfo shareInfo);

    void shareGif(ShareInfo shareInfo);
}
