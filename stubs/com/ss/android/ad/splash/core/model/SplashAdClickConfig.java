// Stand-in for the splash-ad SDK's SplashAdClickConfig (outside SDK, not served): where an ad was clicked.
package com.ss.android.ad.splash.core.model;

/**
 * Click area and point, fixed once build() runs; any value never set stays 0.
 */
public class SplashAdClickConfig {
    public final int clickArea;
    public final int clickX;
    public final int clickY;

    SplashAdClickConfig(Builder builder) {
        clickArea = builder.clickArea;
        clickX = builder.clickX;
        clickY = builder.clickY;
    }

    public static class Builder {
        private int clickArea;
        private int clickX;
        private int clickY;

        public Builder setClickArea(int clickArea) {
            this.clickArea = clickArea;
            return this;
        }

        public Builder setClickAdAreaPoint(int x, int y) {
            clickX = x;
            clickY = y;
            return this;
        }

        public SplashAdClickConfig build() {
            return new SplashAdClickConfig(this);
        }
    }
}
