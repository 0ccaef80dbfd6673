/*
 * Clears the helper's dialog reference when the guide dialog closes, so the helper stops pointing
 * at a closed dialog.
 */
package com.sollanor.fuport.effect;

import android.content.DialogInterface;

final class GuideDismissListener implements DialogInterface.OnDismissListener {
    final EffectPlayGuideHelper helper;

    GuideDismissListener(final EffectPlayGuideHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        helper.guideDialog = null;
    }
}
