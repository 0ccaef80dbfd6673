// Stand-in for the ss image loader's TTCacheEventListener (outside SDK, not served): the disk cache
// listener that reports cache events to the vendor's monitor, which is not rebuilt; hands on to
// Fresco's no-op listener.
package com.ss.android.image;

import com.facebook.cache.common.CacheEventListener;
import com.facebook.cache.common.NoOpCacheEventListener;

public class TTCacheEventListener {
    public static CacheEventListener getInstance() {
        return NoOpCacheEventListener.getInstance();
    }
}
