/*
 * An abstract bundle the host subclasses: four abstract getters for its helpers, plus a default
 * interceptor that lets every scene through.
 */
package com.lm.share;

import android.graphics.Bitmap;

/**
 * Host-supplied permission checks, share bitmap and event sink, read through ShareSdk.
 */
public abstract class ShareDependency {
    /**
     * A plain public field that nothing in this class reads or sets.
     */
    public String providerName;

    public abstract PermissionHelper getPermissionHelper();

    public abstract Bitmap getShareBitmap();

    public abstract ShareReporter getReporter();

    /** Readies a share right before it runs; the news-article share takes its title from it. */
    public abstract ShareHelper getShareHelper();

    public interface ShareHelper {
        void prepare();
    }

    /** A host may veto a share scene; by default none is vetoed. */
    public ShareInterceptor getInterceptor() {
        // Each call creates a new interceptor object, so two calls never return the same instance.
        return new ShareInterceptor() {
            @Override
            public boolean intercept(String scene) {
                return false;
            }
        };
    }

    public interface ShareInterceptor {
        boolean intercept(String scene);
    }
}
