// Stand-in for the ad web view SDK's AdWebViewBrowserFragment (outside SDK, not served; its
// download and tracking services are not rebuilt): a fragment whose view is a WebView4Ad that
// opens the URL given in its arguments.
package com.ss.android.adwebview.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ss.android.adwebview.WebView4Ad;

public class AdWebViewBrowserFragment extends Fragment {
    private WebView4Ad mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView4Ad(inflater.getContext());
        Bundle args = getArguments();
        String url = args != null ? args.getString(ArgumentsBuilder.KEY_URL) : null;
        if (url != null) {
            mWebView.loadUrl(url);
        }
        return mWebView;
    }

    public WebView4Ad getAdWebView() {
        return mWebView;
    }

    public static class ArgumentsBuilder {
        static final String KEY_AD_ID = "ad_id";
        static final String KEY_LOG_EXTRA = "log_extra";
        static final String KEY_URL = "url";

        private final Bundle mArgs = new Bundle();

        public ArgumentsBuilder(long adId, String logExtra, String url) {
            mArgs.putLong(KEY_AD_ID, adId);
            mArgs.putString(KEY_LOG_EXTRA, logExtra);
            mArgs.putString(KEY_URL, url);
        }

        public Bundle buildArguments() {
            return mArgs;
        }
    }
}
