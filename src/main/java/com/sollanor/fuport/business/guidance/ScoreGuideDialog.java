/*
 * Shows the rating prompt as a confirm dialog. It supplies its own content layout resource, and
 * after the base dialog's onCreate runs it fills the title, cancel and confirm texts from string
 * resources.
 */
package com.sollanor.fuport.business.guidance;

import android.content.Context;
import android.os.Bundle;

import com.sollanor.fuport.facade.R;
import com.sollanor.fuport.uimodule.view.ConfirmDialog;

public final class ScoreGuideDialog extends ConfirmDialog {
    public ScoreGuideDialog(Context context) {
        super(context);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // The base setup runs first, so the three setters come after it.
        super.onCreate(bundle);
        setTitleText(context.getResources().getString(R.string.score_guide_dialog_content));
        setCancelText(context.getResources().getString(R.string.score_guide_dialog_cancel));
        setConfirmText(context.getResources().getString(R.string.score_guide_dialog_to_store));
    }

    @Override
    public final int getContentLayout() {
        return R.layout.layout_score_guide_confirm_dialog;
    }
}
