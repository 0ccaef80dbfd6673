// Stand-in for the ad web view SDK's WebView4Ad (outside SDK, not served): the web view of an ad's
// landing page, a plain WebView.
package com.ss.android.adwebview;

import android.content.Context;
import android.webkit.WebView;

public class WebView4Ad extends WebView {
    public WebView4Ad(Context context) {
        super(context);
    }
}
