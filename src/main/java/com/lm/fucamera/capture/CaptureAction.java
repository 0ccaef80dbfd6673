/*
 * Holds one capture request: flag bits, a render config, a result listener and an initially empty
 * animation-listener list; getActions returns that same live list for callers to fill.
 */
package com.lm.fucamera.capture;

import com.lm.fucamera.display.FrameAnimator;
import com.lm.fucamera.display.FrameRenderTarget;
import com.lm.fucamera.display.RenderConfig;

import java.util.ArrayList;
import java.util.List;

public final class CaptureAction {
    public final List<FrameAnimator.AnimationListener> actions;
    private final int mCaptureFlags;
    public final RenderConfig processor;
    public final FrameRenderTarget.ResultListener callback;



    public CaptureAction(int captureFlags, RenderConfig processor, FrameRenderTarget.ResultListener callback) {
        this.actions = new ArrayList<>();
        this.mCaptureFlags = captureFlags;
        this.processor = processor;
        this.callback = callback;
    }

    public final List<FrameAnimator.AnimationListener> getActions() {
        return this.actions;
    }

    /**
     * True only when all bits of flag are set: flags 5 with flag 4 gives true, with flag 6 gives
     * false; flag 0 always gives true.
     */
    public final boolean hasCaptureFlag(int flag) {
        return (this.mCaptureFlags & flag) == flag;
    }

    @Override
    public final String toString() {
        return "CaptureAction{mCaptureFlags=" + this.mCaptureFlags + ", mProcessor=" + this.processor + ", mCallback=" + this.callback + '}';
    }
}
