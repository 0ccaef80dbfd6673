package com.lm.share;

import android.graphics.Bitmap;

/**
 * Host-supplied install checks, fallback bitmap and event sink, read through ShareRegistry.
 */
public abstract class ShareProvider {
    public String providerName;

    public abstract AppInstallChecker getAppChecker();

    public abstract Bitmap getDefaultBitmap();

    public abstract ShareEventListener getShareListener();
}
