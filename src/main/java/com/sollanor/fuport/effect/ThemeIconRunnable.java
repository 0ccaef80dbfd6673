/*
 * Sets the given EffectBtnView back to its default sticker drawable for its current light or dark
 * theme.
 */
package com.sollanor.fuport.effect;

import com.sollanor.fuport.libeffect.R;

public final class ThemeIconRunnable implements Runnable {

    final EffectBtnView view;

    public ThemeIconRunnable(EffectBtnView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.setBtnImageRes(view.lightTheme ? R.drawable.camera_ic_stickers_w : R.drawable.camera_ic_stickers_b);
    }
}
