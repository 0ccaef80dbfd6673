// Stand-in for the splash-ad SDK's SplashAdLocalCallback (outside SDK, not served): a marker for the local
// callback the app may set; the stand-in engine keeps no local ads, so it is never called.
package com.ss.android.ad.splash;

public interface SplashAdLocalCallback {
}
