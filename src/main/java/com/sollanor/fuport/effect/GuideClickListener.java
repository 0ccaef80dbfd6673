/*
 * Handles the full-screen entry button: when a sticker guide listener is set, it is told of the
 * click with source "imitation_sticker_guide" and the click is reported. The dialog is dismissed
 * either way.
 */
package com.sollanor.fuport.effect;

import android.view.View;

import com.sollanor.fuport.effect.stickerreport.StickerReporter;

final class GuideClickListener implements View.OnClickListener {

    final EffectPlayGuideDialog dialog;

    GuideClickListener(final EffectPlayGuideDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        if (dialog.stickerGuideListener != null) {
            dialog.stickerGuideListener.onEntryClick("imitation_sticker_guide");
            StickerReporter.reportImitationStickerGuidePopup(
                    "click_imitation",
                    "imitation",
                    "publisher");
        }
        dialog.dismiss();

    }
}
