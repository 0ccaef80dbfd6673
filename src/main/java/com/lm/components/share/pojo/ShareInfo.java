/*
 * Carries the content and strategy of one share request. ShareManager.Builder fills it through
 * package-private fields, and the handlers read it directly.
 */
package com.lm.components.share.pojo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ShareInfo {
    public ShareStrategy mShareStrategy = ShareStrategy.SDK;
    public String filePath;
    public String title;
    public String subtitle;

    public String jumpUrl;

    public String mCoverUrl;
    public String description;
    public String mTargetUrl;
    public int shareType = 0;

    public Bundle mExtras;
    public ArrayList<String> hashTags;
    Bitmap thumbnail;
    WeakReference<Activity> activityRef;

    ShareInfo() {}

    /**
     * Returns null once the activity has been garbage-collected, which is why handlers null-check
     * the result; throws NullPointerException if setActivity was never called, because activityRef
     * is then null.
     */
    public final Activity getActivity() {
        return activityRef.get();
    }
}
