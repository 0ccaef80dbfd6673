// Stand-in for Facebook Audience Network's banner AdView (not served; the ad service is not
// rebuilt): an empty view that loads no ad and tells its listener so with AdError.NO_FILL.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdView extends LinearLayout implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    /**
     * The listener always gets NO_FILL; the Audience Network SDK's loadAd requests an ad and can
     * call onAdLoaded.
     */
    public void loadAd(AdViewLoadConfig config) {
        if (config.listener != null) {
            config.listener.onError(this, AdError.NO_FILL);
        }
    }

    public static class AdViewLoadConfig {
        final AdListener listener;

        AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }

    public static class AdViewLoadConfigBuilder {
        private AdListener mListener;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            mListener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(mListener);
        }
    }
}
