/*
 * Ad browser fragment with a chrome client field that AdBrowserActivity assigns before attaching
 * it.
 */
package com.sollanor.fuport.business.web.webjs;

import android.webkit.WebChromeClient;

import com.ss.android.adwebview.download.AdWebViewBrowserFragment;

public final class AdWebViewFragment extends AdWebViewBrowserFragment {
    WebChromeClient chromeClient;

}
