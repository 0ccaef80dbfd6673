/*
 * Forwards lifecycle, view attachment, preparation, readiness and event triggering to one
 * EffectView passed to the constructor. Each lifecycle call runs the base no-op hook before
 * forwarding. No method in the class changes the delegate after construction.
 */
package com.sollanor.fuport.effect.gameeffect.base;

import android.view.View;
import android.view.ViewGroup;

/**
 * Adapts an EffectView to ViewEffect. With a null delegate every call does nothing, getView
 * returns null and isReady returns false.
 */
public final class EffectWrapper extends DefaultEffect implements ViewEffect {
    private EffectView delegate;

    public EffectWrapper(EffectView delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onStart() {
        super.onStart();

        // The constructor accepts null, so every method repeats this check before touching the
        // delegate.
        if (delegate == null) {
            return;
        }
        delegate.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();

        if (delegate == null) {
            return;
        }
        delegate.onStop();
    }

    @Override
    public final View getView() {
        if (delegate == null) {
            return null;
        }
        return delegate.getView();
    }

    @Override
    public final void attachView(ViewGroup viewGroup) {
        if (delegate == null) {
            return;
        }
        // The group is passed through unchanged; where the view is placed is left to the delegate.
        delegate.attachView(viewGroup);
    }

    @Override
    public final void prepare() {
        if (delegate == null) {
            return;
        }
        delegate.prepare();
    }

    @Override
    public final boolean isReady() {
        if (delegate == null) {
            return false;
        }
        return delegate.isReady();
    }

    @Override
    public final void triggerEvent(String event, long delay) {
        if (delegate == null) {
            return;
        }
        // The event name and delay reach the delegate exactly as given, with no units or checks
        // applied here.
        delegate.triggerEvent(event, delay);
    }
}
