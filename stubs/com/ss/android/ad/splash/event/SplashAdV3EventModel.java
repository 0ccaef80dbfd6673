// Stand-in for the splash-ad SDK's SplashAdV3EventModel (outside SDK, not served): a v3 analytics event; the
// stand-in engine sends none.
package com.ss.android.ad.splash.event;

public class SplashAdV3EventModel {
}
