/*
 * Confirmation dialog for sharing that keeps ConfirmDialog's behaviour and only supplies its own
 * content layout resource.
 */
package com.lm.share.view;

import android.content.Context;

import com.sollanor.fuport.uimodule.view.ConfirmDialog;
import com.lm.share.R;

/**
 * 分享确认对话框
 *
 */
public final class ShareConfirmDialog extends ConfirmDialog {

    public ShareConfirmDialog(Context context) {
        super(context);
    }

    @Override
    public final int getContentLayout() {
        return R.layout.share_comfirm_dialog_layout;
    }

}
