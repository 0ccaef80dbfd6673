// Stand-in for the ss image loader's TTCallerContext (outside SDK, not served): the caller context
// of an image request, holding each request URL's position in the view's URL list.
package com.ss.android.image;

import java.util.HashMap;
import java.util.Map;

public class TTCallerContext {
    private final Map<String, Integer> urlIndex = new HashMap<>();

    public void setUrlIndex(String url, int index) {
        urlIndex.put(url, index);
    }

    /** -1 for a URL that was not set. */
    public int getUrlIndex(String url) {
        Integer index = urlIndex.get(url);
        return index == null ? -1 : index;
    }
}
