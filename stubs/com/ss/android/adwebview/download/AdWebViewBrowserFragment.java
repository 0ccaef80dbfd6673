// Stand-in for the ad web view SDK's browser fragment: shows a WebView4Ad that loads the url of
// its arguments (made by ArgumentsBuilder); the SDK's ad download and tracking are not part of it.
package com.ss.android.adwebview.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ss.android.adwebview.WebView4Ad;

public class AdWebViewBrowserFragment extends Fragment {
    private static final String ARG_AD_ID = "ad_id";
    private static final String ARG_LOG_EXTRA = "log_extra";
    private static final String ARG_URL = "url";

    public static final class ArgumentsBuilder {
        private final long adId;
        private final String logExtra;
        private final String url;

        public ArgumentsBuilder(long adId, String logExtra, String url) {
            this.adId = adId;
            this.logExtra = logExtra;
            this.url = url;
        }

        public Bundle buildArguments() {
            Bundle bundle = new Bundle();
            bundle.putLong(ARG_AD_ID, adId);
            bundle.putString(ARG_LOG_EXTRA, logExtra);
            bundle.putString(ARG_URL, url);
            return bundle;
        }
    }

    private WebView4Ad mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView4Ad(inflater.getContext());
        Bundle args = getArguments();
        String url = args != null ? args.getString(ARG_URL) : null;
        if (url != null) {
            mWebView.loadUrl(url);
        }
        return mWebView;
    }

    public WebView4Ad getAdWebView() {
        return mWebView;
    }
}
