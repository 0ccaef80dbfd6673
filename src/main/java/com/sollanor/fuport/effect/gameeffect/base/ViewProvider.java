/*
 * Bindable effect that can supply an Android View, which the implementations here may return as
 * null.
 */
package com.sollanor.fuport.effect.gameeffect.base;

import android.view.View;

public interface ViewProvider extends EffectBindable {
    View getView();
}
