/*
 * Starts QQShareActivity for zone shares with type 3 for images, 5 for videos and 9 for text, and
 * each method skips the launch when the activity reference is gone. Images send the path and
 * title, and videos send only the path. Text sends the jump URL, title, subtitle and cover URL.
 * GIFs go through shareImage.
 */
package com.lm.components.share.qq;

import android.content.Intent;
import android.text.TextUtils;

import com.lm.components.share.a.ShareHandler;
import com.lm.components.share.pojo.ShareInfo;

final class QqZoneShare implements ShareHandler {

    @Override
    public final void shareImage(ShareInfo share) {
        if (share.getActivity() != null) {
            Intent intent = new Intent(share.getActivity(), QQShareActivity.class);
            intent.putExtra("type", 3);
            intent.putExtra("filepath", share.filePath);
            intent.putExtra("title", share.title);
            share.getActivity().startActivity(intent);
        }
    }

    @Override
    public final void shareVideo(ShareInfo share) {
        if (share.getActivity() != null) {
            Intent intent = new Intent(share.getActivity(), QQShareActivity.class);
            intent.putExtra("type", 5);
            intent.putExtra("filepath", share.filePath);
            share.getActivity().startActivity(intent);
        }
    }

    @Override
    public final void shareText(ShareInfo share) {
        if (share.getActivity() != null) {
            Intent intent = new Intent(share.getActivity(), QQShareActivity.class);
            String title = share.title;

            // fall back to the jump url when no title is set
            if (TextUtils.isEmpty(title)) {
                title = share.jumpUrl;
            }

            intent.putExtra("type", 9);
            intent.putExtra("jumpurl", share.jumpUrl);
            intent.putExtra("title", title);
            intent.putExtra("subtitle", share.subtitle);
            // The cover URL goes under the filepath key, matching the text extras of
            // QqMessageShare.
            intent.putExtra("filepath", share.mCoverUrl);
            share.getActivity().startActivity(intent);
        }
    }

    @Override
    public final void shareGif(ShareInfo share) {
        shareImage(share);
    }
}
