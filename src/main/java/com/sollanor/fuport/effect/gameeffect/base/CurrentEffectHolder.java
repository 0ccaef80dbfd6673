/*
 * Keeps one process-wide active effect controller and switches it, stopping the old controller
 * before starting the new one and only then storing it.
 */
package com.sollanor.fuport.effect.gameeffect.base;

import android.os.Build;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.libeffect.R;
import com.lm.components.utils.ToastUtils;

public final class CurrentEffectHolder {
    public static EffectController currentEffect = null;

    public static void setCurrentEffect(EffectController controller) {

        // Below API level JELLY_BEAN_MR2, a non-null controller is refused with a toast and the
        // current one stays active; null can still clear it.
        if (controller != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ToastUtils.makeText(FuCore.mContext, R.string.cannot_apply_sticker).show();
            return;
        }

        // Setting the same controller again, or null when none is set, does nothing, so an active
        // controller is not restarted.
        if (controller == currentEffect) {
            return;
        }

        if (currentEffect != null) {
            currentEffect.onStop();
        }

        if (controller != null) {
            controller.onStart();
        }

        currentEffect = controller;
    }
}
