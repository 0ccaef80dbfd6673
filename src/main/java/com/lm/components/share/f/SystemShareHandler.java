/*
 * Shares to whatever app the user picks from the system chooser. Image, GIF and video calls pass
 * the file path to ShareIntentBuilder with their MIME type and an empty package filter, so no app
 * is preselected, and a null intent from the builder means nothing starts. Text uses a plain send
 * intent.
 */
package com.lm.components.share.f;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lm.components.share.a.ShareHandler;
import com.lm.components.share.h.ShareIntentBuilder;
import com.lm.components.share.pojo.ShareInfo;

public final class SystemShareHandler implements ShareHandler {
    @Override
    public final void shareImage(ShareInfo shareInfo) {
        Context activity = shareInfo.getActivity();
        if (activity != null) {
            // The chooser title is the Chinese word for "Share"; a path that cannot become a Uri
            // yields null and is skipped.
            Intent intent = ShareIntentBuilder.createShareIntent(activity, "分享", "image/*", "", shareInfo.filePath);
            if (intent != null) {
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public final void shareGif(ShareInfo shareInfo) {
        Context activity = shareInfo.getActivity();
        if (activity != null) {
            Intent intent = ShareIntentBuilder.createShareIntent(activity, "分享", "image/gif", "", shareInfo.filePath);
            if (intent != null) {
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public final void shareVideo(ShareInfo shareInfo) {
        Context activity = shareInfo.getActivity();
        if (activity != null) {
            Intent intent = ShareIntentBuilder.createShareIntent(activity, "分享", "video/*", "", shareInfo.filePath);
            if (intent != null) {
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public final void shareText(ShareInfo shareInfo) {
        Context activity = shareInfo.getActivity();
        if (activity != null && !TextUtils.isEmpty(shareInfo.description)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.TEXT", shareInfo.description);
            intent.setType("text/plain");
            // Started without a chooser, so the system resolver picks the target.
            activity.startActivity(intent);
        }
    }
}
