/*
 * Starts QQShareActivity with an explicit intent for each content kind. The kind is encoded as
 * type 1 (text), 2 (image) or 4 (video), and the share's strings go along as extras. Each method
 * does nothing when the weakly held activity is gone, and GIFs are sent as images.
 */
package com.lm.components.share.qq;

import android.content.Intent;

import com.lm.components.share.a.ShareHandler;
import com.lm.components.share.pojo.ShareInfo;

final class QqMessageShare implements ShareHandler {

    @Override
    public final void shareImage(ShareInfo share) {
        if (share.getActivity() != null) {
            Intent intent = new Intent(share.getActivity(), QQShareActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("filepath", share.filePath);
            intent.putExtra("title", share.title);
            intent.putExtra("subtitle", share.subtitle);
            share.getActivity().startActivity(intent);
        }
    }

    @Override
    public final void shareVideo(ShareInfo share) {
        if (share.getActivity() != null) {
            Intent intent = new Intent(share.getActivity(), QQShareActivity.class);
            intent.putExtra("type", 4);
            intent.putExtra("filepath", share.filePath);
            // Only the video request carries the target URL, which QQShareActivity reads under the
            // key targeturl.
            intent.putExtra("targeturl", share.mTargetUrl);
            intent.putExtra("title", share.title);
            intent.putExtra("subtitle", share.subtitle);
            share.getActivity().startActivity(intent);
        }
    }

    @Override
    public final void shareText(ShareInfo share) {
        if (share.getActivity() != null) {
            Intent intent = new Intent(share.getActivity(), QQShareActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("jumpurl", share.jumpUrl);
            intent.putExtra("title", share.title);
            intent.putExtra("subtitle", share.subtitle);
            // Text shares reuse the filepath key for the cover URL, so QQShareActivity finds a URL
            // there rather than a local path.
            intent.putExtra("filepath", share.mCoverUrl);
            share.getActivity().startActivity(intent);
        }
    }

    @Override
    public final void shareGif(ShareInfo share) {
        shareImage(share);
    }
}
