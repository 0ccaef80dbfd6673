/*
 * Wraps a Fresco animation backend, leaving other calls to the delegate base class while
 * getLoopCount reports the count fixed at construction instead of the wrapped backend's.
 */
package com.ss.android.image;

import com.facebook.fresco.animation.backend.AnimationBackend;
import com.facebook.fresco.animation.backend.AnimationBackendDelegate;

import javax.annotation.Nullable;

public class LoopCountModifyingBackEnd extends AnimationBackendDelegate<AnimationBackend> {

    private int mLoopCount;

    public LoopCountModifyingBackEnd( @Nullable AnimationBackend animationBackend,  int loopCount) {
        super(animationBackend);
        mLoopCount = loopCount;
    }

    @Override
    public int getLoopCount() {
        return mLoopCount;
    }
}
