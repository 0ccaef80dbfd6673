/*
 * Holds a replaceable view holder and forwards lifecycle and view requests to it after the base
 * no-op hooks. With no view set, lifecycle calls do nothing and getView returns null.
 */
package com.sollanor.fuport.effect.gameeffect.base;

import android.view.View;

public final class ViewWrapperEffect extends DefaultEffect implements ViewWrapperEffectBase {
    private ViewHolderEffect view = null;

    @Override
    public final void setView(ViewHolderEffect view) {
        // Replacing the view neither stops the old holder nor starts the new one.
        this.view = view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (view == null) {
            return;
        }
        view.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (view == null) {
            return;
        }
        view.onStop();
    }

    @Override
    public final View getView() {
        if (view == null) {
            return null;
        }
        return view.getView();
    }
}
