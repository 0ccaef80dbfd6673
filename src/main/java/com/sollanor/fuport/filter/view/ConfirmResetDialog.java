/*
 * A confirmation dialog that reuses the shared confirm dialog with a layout that has a title, and
 * fills its title and content from the reset strings.
 */
package com.sollanor.fuport.filter.view;

import android.content.Context;
import android.os.Bundle;

import com.sollanor.fuport.uimodule.R;
import com.sollanor.fuport.uimodule.view.ConfirmDialog;

public final class ConfirmResetDialog extends ConfirmDialog {
    public ConfirmResetDialog(Context context) {
        super(context);
    }

    @Override
    public final int getContentLayout() {
        return R.layout.layout_contains_title_confirm_dialog;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the base dialog's setup comes first; both texts come from
        // string resources.
        this.setTitleText(this.context.getString(R.string.str_conform_face_adjust_reset_title));
        this.setContentText(this.context.getString(R.string.str_conform_recover_normal));
    }
}
