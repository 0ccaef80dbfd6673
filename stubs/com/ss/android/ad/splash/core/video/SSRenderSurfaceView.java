// Stand-in for the splash-ad SDK's SSRenderSurfaceView (outside SDK, not served): the video SurfaceView; its
// holder's events go to the render callback.
package com.ss.android.ad.splash.core.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SSRenderSurfaceView extends SurfaceView {
    public SSRenderSurfaceView(Context context) {
        super(context);
    }

    public SSRenderSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initViews(IRenderCallback callback) {
        getHolder().addCallback(callback);
    }
}
