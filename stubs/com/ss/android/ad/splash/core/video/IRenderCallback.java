// Stand-in for the splash-ad SDK's IRenderCallback (outside SDK, not served): surface events of the video view.
package com.ss.android.ad.splash.core.video;

import android.view.SurfaceHolder;

public interface IRenderCallback extends SurfaceHolder.Callback {
}
