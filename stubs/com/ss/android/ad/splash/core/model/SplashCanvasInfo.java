// Stand-in for the splash-ad SDK's SplashCanvasInfo (outside SDK, not served): canvas landing page data of an
// ad; no stand-in ad carries any.
package com.ss.android.ad.splash.core.model;

public class SplashCanvasInfo {
}
