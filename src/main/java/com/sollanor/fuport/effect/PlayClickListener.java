/*
 * Handles the play button: reports "click_take", tagged imitation or normal by the dialog's mode,
 * then dismisses the dialog.
 */
package com.sollanor.fuport.effect;

import android.view.View;

import com.sollanor.fuport.effect.stickerreport.StickerReporter;

final class PlayClickListener implements View.OnClickListener {
    final EffectPlayGuideDialog dialog;

    PlayClickListener(final EffectPlayGuideDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        StickerReporter.reportImitationStickerGuidePopup("click_take",
                dialog.imitation ? "imitation" : "normal",
                "publisher");
        dialog.dismiss();
    }
}
