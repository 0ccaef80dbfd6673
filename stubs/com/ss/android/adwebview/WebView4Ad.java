// Stand-in for the ad web view SDK's web view: a plain WebView.
package com.ss.android.adwebview;

import android.content.Context;
import android.webkit.WebView;

public class WebView4Ad extends WebView {
    public WebView4Ad(Context context) {
        super(context);
    }
}
