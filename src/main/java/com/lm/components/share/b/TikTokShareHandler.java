/*
 * Shares one image or video file through the bundled open SDK, while text and GIF calls do
 * nothing. Each share call registers the client key from the share config, gets an API object for
 * the activity, and stops with a toast when its jt() check returns false. Otherwise the path is
 * wrapped in a one-element list, nested into two content objects and sent as a request that also
 * carries the share's hash tags.
 */
package com.lm.components.share.b;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.sdk.open.aweme.a.e;
import com.bytedance.sdk.open.aweme.a.f;
import com.bytedance.sdk.open.aweme.a.h;
import com.bytedance.sdk.open.tiktok.a_2;
import com.bytedance.sdk.open.tiktok.b_2;
import com.lm.components.share.a.ShareHandler;
import com.lm.components.share.pojo.ShareInfo;
import com.lm.components.share.pojo.ShareManager;

import java.io.File;
import java.util.ArrayList;

public final class TikTokShareHandler implements ShareHandler {
    /**
     * No-op: text is not sent through this handler.
     */
    @Override
    public final void shareText(ShareInfo shareInfo) {
    }

    @Override
    public final void shareGif(ShareInfo shareInfo) {
    }

    @Override
    public final void shareImage(ShareInfo shareInfo) {
        // Null info, an empty path, a missing activity or a path to a missing file all return
        // without feedback.
        if (shareInfo != null && !TextUtils.isEmpty(shareInfo.filePath)) {
            Activity activity = shareInfo.getActivity();
            if (activity != null) {
                if (new File(shareInfo.filePath).exists()) {
                    // The key is registered again on every share, before the API object is
                    // obtained from the activity.
                    a_2.a(new b_2(ShareManager.SingletonHolder.INSTANCE.config.douyinClientKey));
                    com.bytedance.sdk.open.tiktok.a.a openApi = a_2.Y(activity);
                    if (!openApi.jt()) {
                        // The toast asks the user to upgrade the installed app; no request is
                        // sent.
                        Toast.makeText(activity, "当前抖音版本过低，请升级版本", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ArrayList<String> arrayList = new ArrayList<>();
                    if (shareInfo.filePath != null) {
                        arrayList.add(shareInfo.filePath);
                    }
                    e imageContent = new e();
                    imageContent.TM = arrayList;
                    f mediaContent = new f();
                    mediaContent.TN = imageContent;
                    com.bytedance.sdk.open.aweme.c.a.a_2 request = new com.bytedance.sdk.open.aweme.c.a.a_2();
                    request.TS = mediaContent;
                    // Image requests carry state "ww", video requests "ss".
                    request.mState = "ww";
                    // Hash tags are passed through from ShareInfo unchanged.
                    request.TQ = shareInfo.hashTags;
                    openApi.a(request);
                }
            }
        }
    }

    @Override
    public final void shareVideo(ShareInfo shareInfo) {
        if (shareInfo != null && !TextUtils.isEmpty(shareInfo.filePath)) {
            Activity activity = shareInfo.getActivity();
            if (activity != null) {
                if (new File(shareInfo.filePath).exists()) {
                    a_2.a(new b_2(ShareManager.SingletonHolder.INSTANCE.config.douyinClientKey));
                    com.bytedance.sdk.open.tiktok.a.a openApi = a_2.Y(activity);
                    if (!openApi.jt()) {
                        Toast.makeText(activity, "当前抖音版本过低，请升级版本", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ArrayList<String> arrayList = new ArrayList<>();
                    if (shareInfo.filePath != null) {
                        arrayList.add(shareInfo.filePath);
                    }
                    h videoContent = new h();
                    videoContent.TO = arrayList;
                    f mediaContent = new f();
                    mediaContent.TN = videoContent;
                    com.bytedance.sdk.open.aweme.c.a.a_2 request = new com.bytedance.sdk.open.aweme.c.a.a_2();
                    request.TS = mediaContent;
                    request.mState = "ss";
                    // Unlike images, video requests copy any ShareInfo extras into the request's
                    // Bundle, creating it first when it is null so putAll has a target.
                    if (shareInfo.mExtras != null) {
                        if (request.extras == null) {
                            request.extras = new Bundle();
                        }
                        request.extras.putAll(shareInfo.mExtras);
                    }
                    request.TQ = shareInfo.hashTags;
                    openApi.a(request);
                }
            }
        }
    }
}
