/*
 * Holds a Config built with Builder and reports through GeneratorCallback. setCallback calls
 * onGenerateFailed at once, on the caller's thread, before it returns, so the caller's failure
 * handling runs inside its own setCallback call. onGenerated is never called from this class.
 */
package com.lm.share;

import android.graphics.Bitmap;

/**
 * Makes what a link share of a video needs (used for Moments through the SDK): the web addresses
 * of the uploaded video and its cover. Stand-in: the upload needs the CDN uploader, which this
 * build does not have (com.lm.components.networks.upload holds none), so every generation
 * reports failure and the share page shows its failed state.
 */
public final class ShareResourceGenerator {
    final Config config;

    public ShareResourceGenerator(Config config) {
        this.config = config;
    }

    public void setCallback(GeneratorCallback callback) {
        callback.onGenerateFailed();
    }

    public static final class Config {
        public String videoPath;
    }

    public static final class Builder {
        public Config config = new Config();

        public Builder reset() {
            // reset creates a fresh Config, so later setters do not change a Config already handed
            // to a generator.
            config = new Config();
            return this;
        }

        public Builder setVideoPath(String videoPath) {
            config.videoPath = videoPath;
            return this;
        }

        /** The config holds only the video path, so there is nothing more to finish. */
        public Builder prepare() {
            return this;
        }
    }

    public interface GeneratorCallback {
        void onGenerated(Bitmap cover, String videoUrl, String coverUrl, int width, int height);

        void onGenerateFailed();
    }
}
