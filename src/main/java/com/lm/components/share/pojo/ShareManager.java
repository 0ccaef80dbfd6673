/*
 * Holds the process-wide share config and callback in one eagerly created instance, and builds
 * ShareInfo requests. SingletonHolder.INSTANCE is created the first time SingletonHolder is
 * touched. Handler classes copy config values into static fields when they initialize, so the app
 * must fill config before those classes load. Builder creates an empty ShareInfo, and each setter
 * writes one field and returns the builder for chaining.
 */
package com.lm.components.share.pojo;

import android.app.Activity;
import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

public final class ShareManager {

    public ShareExtra callback;
    public ShareConfig config;

    /**
     * Every ShareManager starts with a fresh ShareConfig whose fields are all empty strings.
     */
    public ShareManager() {
        this.config = new ShareConfig();
    }

    public final static class Builder {
        public ShareInfo share;

        public Builder() {
            this.share = new ShareInfo();
        }

        /**
         * Holds the activity weakly, so a pending share does not keep it alive; handlers must
         * expect getActivity to return null.
         */
        public final Builder setActivity(Activity activity) {
            share.activityRef = new WeakReference<>(activity);
            return this;
        }

        public final Builder setFilePath(String path) {
            share.filePath = path;
            return this;
        }

        public final Builder setJumpUrl(String jumpUrl) {
            share.jumpUrl = jumpUrl;
            return this;
        }

        public final Builder setTitle(String title) {
            share.title = title;
            return this;
        }

        public final Builder setSubtitle(String subTitle) {
            share.subtitle = subTitle;
            return this;
        }

        public final Builder setCoverUrl(String coverUrl) {
            share.mCoverUrl = coverUrl;
            return this;
        }

        public final Builder setTargetUrl(String targetUrl) {
            share.mTargetUrl = targetUrl;
            return this;
        }

        public final Builder setThumbnail(Bitmap thumbnail) {
            share.thumbnail = thumbnail;
            return this;
        }

        public final Builder setShareStrategy(ShareStrategy strategy) {
            share.mShareStrategy = strategy;
            return this;
        }

        public final Builder setDescription(String description) {
            share.description = description;
            return this;
        }
    }

    public static final class SingletonHolder {
        public final static ShareManager INSTANCE = new ShareManager();
    }
}
