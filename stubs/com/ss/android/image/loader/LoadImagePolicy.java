// Stand-in for the ss image loader's LoadImagePolicy (outside SDK, not served): when images may be
// downloaded.
package com.ss.android.image.loader;

public enum LoadImagePolicy {
    ALWAYS
}
