// Stand-in for the splash-ad SDK's ShareAdInfo (outside SDK, not served): share data of an ad; no stand-in ad
// carries any.
package com.ss.android.ad.splash.core.model;

public class ShareAdInfo {
}
