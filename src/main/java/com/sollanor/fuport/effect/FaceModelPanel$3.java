package com.sollanor.fuport.effect;

import android.view.View;

final class FaceModelPanel$3 implements View.OnClickListener {
    final FaceModelPanel panel;

    FaceModelPanel$3(FaceModelPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View v) {
        // Does nothing until shareTokenHandler is set; otherwise reports a share click with 0.
        if (panel.shareTokenHandler != null) {
            panel.shareTokenHandler.onShareClicked(0);
        }
    }
}
