/*
 * Never instantiated itself. Its nested Builder fills one ShareInfo in place, and each setter
 * writes a single field and returns the builder so calls chain. Callers read the result from the
 * public shareData field, so there is no build step, and setter calls made later still change the
 * same object.
 */
package com.lm.components.share.pojo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Builds the ShareInfo of a direct share under the names its callers use: the image path is the
 * shared file, the video path the link (as in ShareManager.Builder's file path and jump URL).
 */
public final class ShareData {

    private ShareData() {
    }

    public static final class Builder {
        /**
         * One ShareInfo per builder, created with it; whoever reads this field shares the instance
         * with the builder.
         */
        public final ShareInfo shareData = new ShareInfo();

        public Builder setActivity(Activity activity) {
            // Only a weak reference is kept, so the share info does not keep the activity alive,
            // and readers must handle it being cleared.
            shareData.activityRef = new WeakReference<>(activity);
            return this;
        }

        public Builder setImagePath(String path) {
            shareData.filePath = path;
            return this;
        }

        public Builder setVideoPath(String path) {
            // setVideoPath and setTargetUrl write different fields, jumpUrl and mTargetUrl, so a
            // share can carry both.
            shareData.jumpUrl = path;
            return this;
        }

        public Builder setTitle(String title) {
            shareData.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            shareData.description = description;
            return this;
        }

        public Builder setCoverUrl(String coverUrl) {
            shareData.mCoverUrl = coverUrl;
            return this;
        }

        public Builder setThumbnail(Bitmap thumbnail) {
            shareData.thumbnail = thumbnail;
            return this;
        }

        public Builder setTargetUrl(String targetUrl) {
            shareData.mTargetUrl = targetUrl;
            return this;
        }

        /** The caller's extra data rides in the share's extras under "extra". */
        public Builder setExtra(String extra) {
            // A null extra leaves the extras as they were, which is still null when no extra was
            // ever set.
            if (extra != null) {
                // The Bundle is created on first use and kept, so a second call overwrites the
                // same key.
                if (shareData.mExtras == null) {
                    shareData.mExtras = new Bundle();
                }
                shareData.mExtras.putString("extra", extra);
            }
            return this;
        }

        public Builder setShareStrategy(ShareStrategy strategy) {
            shareData.mShareStrategy = strategy;
            return this;
        }
    }
}
