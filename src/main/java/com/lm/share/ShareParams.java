/*
 * A mutable set of share inputs that ShareManager reads: target app type, activity, texts, media
 * paths, thumbnail, and the nested ShareInfo and ShareStatus. Builder either wraps an existing
 * ShareParams or creates a new one, then sets fields in place, so the object it holds is the one
 * being filled. The activity is held only weakly, while its application context is kept strongly.
 * ShareStatus carries the flags that ShareManager turns into finish event names.
 */
package com.lm.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.lm.share.pojo.ShareAppType;

import java.lang.ref.WeakReference;

public final class ShareParams {
    public ShareAppType appType;
    /**
     * Held weakly so that keeping params does not keep the activity alive; getActivity can return
     * null once the activity is collected.
     */
    WeakReference<Activity> activityRef;
    public String description;
    /**
     * When true, ShareManager reports the video finish event whatever shareStatus says.
     */
    public boolean isVideo = false;
    /**
     * The application context taken in setActivity, which outlives the activity.
     */
    Context mContext;
    public String mCoverUrl;
    public long mEffectId;
    public String mTargetUrl;
    public String mTitle;
    public String pageName;
    public String imagePath;
    /**
     * Defaults to false; the Builder offers only disableResultPage, which writes false.
     */
    public boolean showResultPage;
    public String sharePlatform;
    public ShareInfo shareInfo;
    public String extraData;
    public String shareSource;
    public ShareStatus shareStatus;
    public String shareTag;
    public int shareScene;
    public Bitmap thumbnail;
    public String videoPath;

    /**
     * activityRef is null until setActivity or Builder.setActivity runs, so calling this first
     * throws NullPointerException.
     */
    public final Activity getActivity() {
        return this.activityRef.get();
    }

    /**
     * activity must be non-null, because getApplicationContext is called on it directly.
     */
    public final void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.mContext = activity.getApplicationContext();
    }

    public static final class Builder {
        public ShareParams params;

        /**
         * Wraps params without copying, so every setter changes the caller's own instance.
         */
        public Builder(ShareParams params) {
            this.params = params;
        }

        public Builder() {
            this.params = new ShareParams();
        }

        public final Builder setAppType(ShareAppType shareAppType) {
            this.params.appType = shareAppType;
            return this;
        }

        /**
         * Does the same as ShareParams.setActivity, and a null activity throws here too.
         */
        public final Builder setActivity(Activity activity) {
            this.params.activityRef = new WeakReference<>(activity);
            this.params.mContext = activity.getApplicationContext();
            return this;
        }

        public final Builder setTitle(String str) {
            this.params.mTitle = str;
            return this;
        }

        public final Builder setDescription(String str) {
            this.params.description = str;
            return this;
        }


        public final Builder setImagePath(String str) {
            this.params.imagePath = str;
            return this;
        }

        public final Builder setThumbnail(Bitmap bitmap) {
            this.params.thumbnail = bitmap;
            return this;
        }

        public final Builder setVideoPath(String str) {
            this.params.videoPath = str;
            return this;
        }


        public final Builder disableResultPage() {
            this.params.showResultPage = false;
            return this;
        }

        public final Builder setCoverUrl(String str) {
            this.params.mCoverUrl = str;
            return this;
        }

        public final Builder setShareInfo(ShareInfo shareInfo) {
            this.params.shareInfo = shareInfo;
            return this;
        }

        public final Builder setShareStatus(ShareStatus shareStatus) {
            this.params.shareStatus = shareStatus;
            return this;
        }

        public final Builder setShareScene(int i) {
            this.params.shareScene = i;
            return this;
        }

        public final Builder setShareTag(String str) {
            this.params.shareTag = str;
            return this;
        }

        public final Builder setPageName(String str) {
            this.params.pageName = str;
            return this;
        }
    }

    /**
     * Holds timing and target component fields, all package-private, so only code in com.lm.share
     * can fill them.
     */
    public static final class ShareInfo {
        String className;
        String packageName;
        long startTime;
        long endTime;
        long duration;
    }

    public static final class ShareStatus {
        public int attemptCount;
        public String extraParam;
        public String extraValue;
        public boolean isCompleted;
        public boolean isExternal;
        public boolean isImitationVideo;
        public boolean isLocalShare;
        public boolean isLongVideo;
        public boolean isSilent;
        /**
         * Package-private, so code outside com.lm.share changes it only through setStory.
         * ShareManager checks it ahead of the imitation and long-video flags.
         */
        boolean isStory = false;
        public boolean isVideoShare;
        public String targetName;
        public String targetPackage;
        public int sourceType;

        public final void setVideoShare(boolean z) {
            this.isVideoShare = z;
        }

        public final void setLongVideo(boolean z) {
            this.isLongVideo = z;
        }

        public final void setImitationVideo(boolean z) {
            this.isImitationVideo = z;
        }

        public final void setStory(boolean z) {
            this.isStory = z;
        }

        // Share, comment and repost permissions that ShareFlags.applyTo copies in.
        public boolean allowShare;
        public boolean enabled;
        public boolean allowComment;
        public boolean allowRepost;

        public final void setAllowShare(boolean z) {
            this.allowShare = z;
        }

        public final void setEnabled(boolean z) {
            this.enabled = z;
        }

        public final void setAllowComment(boolean z) {
            this.allowComment = z;
        }

        public final void setAllowRepost(boolean z) {
            this.allowRepost = z;
        }
    }

}
