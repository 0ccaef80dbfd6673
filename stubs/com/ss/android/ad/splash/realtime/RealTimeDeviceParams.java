// Stand-in for the splash-ad SDK's RealTimeDeviceParams (outside SDK, not served): device values a real-time
// request may need.
package com.ss.android.ad.splash.realtime;

public class RealTimeDeviceParams {
}
