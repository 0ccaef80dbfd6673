// Stand-in for the ss image loader's ImageStrategy (outside SDK, not served): orders an image's
// URLs by the CDN results it has seen. Its CDN quality data comes from the vendor's network stack,
// which is not rebuilt, so the list keeps its given order.
package com.ss.android.image;

import java.util.List;

public class ImageStrategy {
    private static final ImageStrategy INSTANCE = new ImageStrategy();

    public static ImageStrategy getInstance() {
        return INSTANCE;
    }

    /** One request's result for an image URL; with no CDN quality data nothing is kept. */
    public void handleImageRequest(String url, boolean isSuccess, long duration, boolean isLast) {
    }

    public void sortImageUrlList(List<Image.UrlItem> urls) {
    }
}
