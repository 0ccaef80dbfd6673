// Stand-in for the ss image loader's ImageInfo model (outside SDK, not served): an image's cache key,
// its URI and URL list (as given), size and kind.
package com.ss.android.image.model;

public class ImageInfo {
    public String mKey;
    public String mUri;
    public String mUrlList;
    public int mWidth;
    public int mHeight;
    public boolean mIsGif;
    public boolean mIsVideo;
    public boolean mNeedAlpha;

    public ImageInfo(String key, String uri) {
        mKey = key;
        mUri = uri;
    }

    /** True when both sides of the display size are known. */
    public boolean isFixedDisplaySize() {
        return mWidth > 0 && mHeight > 0;
    }
}
