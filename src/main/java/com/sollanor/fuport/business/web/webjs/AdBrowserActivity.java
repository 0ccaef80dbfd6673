/*
 * Hosts an ad web page in an AdWebViewFragment inside the share-capable web activity, taking the
 * fragment arguments and an optional fixed title from the launch intent. ProgressChromeClient,
 * handed to the fragment before it is attached, drives the header progress bar, close button and
 * title from page events. Back and reload work on the fragment's web view, going back through
 * history before leaving. File chooser results with request code 1024 come back here and are
 * routed into the pending callbacks held by that same chrome client.
 */
package com.sollanor.fuport.business.web.webjs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.facade.R;
import com.ss.android.adwebview.WebView4Ad;

import java.io.File;

public class AdBrowserActivity extends WebShareActivity {
    private AdWebViewFragment webFragment;
    private ProgressChromeClient chromeClient;
    String mTitle;

    @Override
    public void onResume() {
        super.onResume();
        // Each resume points the JS callback invoker at the current ad web view; getWebView yields
        // null when no fragment was created.
        this.jsCallbackInvoker.targetType = WebJsCallbackInvoker.TYPE_FIRST;
        this.jsCallbackInvoker.firstWebView = this.getWebView();
    }

    @Override
    public final void initContent(FrameLayout frameLayout, Bundle bundle) {
        // Without extras no fragment or chrome client is made; back then finishes, reload does
        // nothing and file chooser results are dropped.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.webFragment = new AdWebViewFragment();
            this.chromeClient = new ProgressChromeClient(this, (byte) 0);
            // The client is assigned before the transaction is committed, so it is in place before
            // the fragment is attached.
            this.webFragment.chromeClient = this.chromeClient;
            this.webFragment.setArguments(extras.getBundle("BUNDLE_EXTRA"));
            this.mTitle = extras.getString("TITLE_EXTRA");
            // commit only schedules the transaction, so the fragment's web view is not available
            // right after this call.
            this.getSupportFragmentManager().beginTransaction().replace(R.id.js_webview_container, this.webFragment).commit();
        }

        super.initContent(frameLayout, bundle);
    }

    @Override
    protected final void onBackAction() {
        WebView adWebView = this.getWebView();
        if (adWebView != null && adWebView.canGoBack()) {
            adWebView.goBack();
        } else {
            this.finish();
        }

    }

    @Override
    public final void setReloadingVisible(boolean reloading) {
        super.setReloadingVisible(reloading);
        if (this.getWebView() != null) {
            // The web view is hidden while the reload view shows, and shown again when it goes
            // away.
            this.getWebView().setVisibility(reloading ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Mirrors load progress into the activity's header bar and chooses the title, keeping the file
     * upload handling inherited from AdChromeClient.
     */
    public final class ProgressChromeClient extends AdChromeClient {
        ProgressChromeClient(Activity activity, byte marker) {
            this(activity);
        }

        private ProgressChromeClient(Activity activity) {
            super(activity);
        }

        @Override
        public final void onProgressChanged(WebView webView, int progress) {
            // Progress 100 hides the bar; any other value, for example 40, sets the bar to 40 and
            // keeps it visible.
            if (progress == 100) {
                AdBrowserActivity.this.headProgressBar.setVisibility(View.GONE);
            } else {
                // The bar is re-shown when a new load starts after an earlier one finished.
                if (View.GONE == AdBrowserActivity.this.headProgressBar.getVisibility()) {
                    AdBrowserActivity.this.headProgressBar.setVisibility(View.VISIBLE);
                }

                AdBrowserActivity.this.headProgressBar.setProgress(progress);
            }

            // The close button is shown only while the page has history to go back through.
            AdBrowserActivity.this.setCloseButtonVisible(webView.canGoBack());
            super.onProgressChanged(webView, progress);
        }

        @Override
        public final void onReceivedTitle(WebView webView, String webTitle) {
            super.onReceivedTitle(webView, webTitle);
            // A title passed in the intent wins; the page's own title is used only when that one
            // is null or empty.
            if (!TextUtils.isEmpty(AdBrowserActivity.this.mTitle)) {
                AdBrowserActivity.this.titleView.setText(AdBrowserActivity.this.mTitle);
            } else {
                AdBrowserActivity.this.titleView.setText(webTitle);
            }

        }
    }

    private WebView4Ad getWebView() {
        return this.webFragment != null ? this.webFragment.getAdWebView() : null;
    }

    @Override
    protected final void onReloadAction() {
        WebView adWebView = this.getWebView();
        if (adWebView != null) {
            // Once the reload starts, setReloadingVisible(false) hides the reload view and makes
            // the web view visible again.
            adWebView.reload();
            this.setReloadingVisible(false);
        }

    }

    @Override
    protected final View.OnClickListener createFadeClickListener() {
        return new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Taps are ignored during an animation; otherwise they only close a share layout
                // that is open.
                if (!AdBrowserActivity.this.isAnimating) {
                    if (AdBrowserActivity.this.isShareLayoutShowing()) {
                        AdBrowserActivity.this.showShareLayout(false);
                    }

                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Matches onBackAction, but when there is no history it uses the default back handling
        // instead of finish.
        WebView adWebView = this.getWebView();
        if (adWebView != null && adWebView.canGoBack()) {
            adWebView.goBack();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (this.chromeClient != null) {
            AdChromeClient chromeClient = this.chromeClient;
            // 1024 is the request code AdChromeClient uses when it starts the chooser or capture
            // activity.
            if (requestCode == 1024 && (chromeClient.mActivityRef != null || chromeClient.fragmentRef != null)) {

                // 回退选择器被取消时不回调结果，只重置标记
                if (resultCode == Activity.RESULT_CANCELED && chromeClient.chooserFallback) {
                    chromeClient.chooserFallback = false;
                } else {
                    // parseResult gives null when nothing was picked, as when the camera wrote
                    // only to its output file and returned no data.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && chromeClient.filesCallback != null) {
                        Uri[] uris = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                        // If the capture file exists, it is sent to the media scanner and its Uri
                        // is delivered in place of null.
                        if (uris == null && chromeClient.capturePath != null && (new File(chromeClient.capturePath)).exists()) {
                            Uri captureUri = AdChromeClient.getFileUri(chromeClient.capturePath);
                            FuCore.mContext.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", captureUri));
                            uris = new Uri[]{captureUri};
                        }

                        chromeClient.filesCallback.onReceiveValue(uris);
                        // Cleared after one delivery so a later result cannot reach the same
                        // callback a second time.
                        chromeClient.filesCallback = null;
                    } else if (chromeClient.fileCallback != null) {
                        // A cancelled or empty result gives null.
                        Uri resultUri = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
                        // The captured file is scanned and its Uri is delivered instead.
                        if (resultUri == null && data == null && resultCode == Activity.RESULT_OK && chromeClient.capturePath != null
                                && (new File(chromeClient.capturePath)).exists()) {
                            Uri captureUri = AdChromeClient.getFileUri(chromeClient.capturePath);
                            FuCore.mContext.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", captureUri));
                            resultUri = captureUri;
                        }

                        chromeClient.fileCallback.onReceiveValue(resultUri);
                        chromeClient.fileCallback = null;
                    }

                    // Reset after any delivery so the next cancelled chooser is not taken for a
                    // fallback.
                    chromeClient.chooserFallback = false;
                }
            }
        }

    }
}
