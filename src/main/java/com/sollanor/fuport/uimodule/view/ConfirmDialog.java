/*
 * Shows a full-width confirm dialog with an optional title, optional content, a confirm button and
 * a cancel button that can be hidden. Each setter stores its value in a field and, once onCreate
 * has looked up the views, also applies it directly. onCreate applies whatever was stored
 * beforehand, so setters work before or after the dialog is shown. Button clicks only forward to
 * the listeners; the dialog is not dismissed here.
 */
package com.sollanor.fuport.uimodule.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sollanor.fuport.uimodule.R;

public class ConfirmDialog extends Dialog {

    public TextView titleView;
    TextView contentView;
    Button confirmButton;
    Button cancelButton;
    String mTitle;
    /**
     * Empty texts are replaced in onCreate by the str_ok and str_cancel resources.
     */
    String confirmText = "";
    String cancelText = "";
    boolean cancelVisible = true;
    String contentText;
    public OnClickListener positiveListener = null;
    /**
     * Listeners may be assigned directly or through the setters; while one is null, its button's
     * clicks do nothing.
     */
    public OnClickListener negativeListener = null;
    protected Context context;

    public ConfirmDialog(Context context) {
        super(context, R.style.confirm_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up by id in this layout, so any layout returned by an overriding
        // getContentLayout must provide the same four ids.
        setContentView(getContentLayout());
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        confirmButton = findViewById(R.id.btn_confirm_dialog_ok);
        cancelButton = findViewById(R.id.btn_confirm_dialog_cancel);
        titleView = findViewById(R.id.textview_confirm_dialog_title);
        contentView = findViewById(R.id.textview_confirm_dialog_content);
        // Content stays hidden unless non-empty content text was set.
        contentView.setVisibility(View.GONE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    // The which argument is 0 for confirm and 1 for cancel.
                    positiveListener.onClick(ConfirmDialog.this, 0);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(ConfirmDialog.this, 1);
                }
            }
        });
        // An empty title leaves the title view as the layout defines it.
        if (!TextUtils.isEmpty(mTitle)) {
            titleView.setText(mTitle);
            titleView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(contentText)) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(contentText);
        }
        if (TextUtils.isEmpty(confirmText)) {
            confirmText = getContext().getString(R.string.str_ok);
        }
        if (TextUtils.isEmpty(cancelText)) {
            cancelText = getContext().getString(R.string.str_cancel);
        }
        confirmButton.setText(confirmText);
        cancelButton.setText(cancelText);
        cancelButton.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Unlike onCreate, this shows the content view even for empty text.
     */
    public final void setContentText(String content) {
        this.contentText = content;
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(contentText);
        }
    }

    public final void setPositiveListener(OnClickListener positiveListener) {
        this.positiveListener = positiveListener;

    }
    public final void setNegativeListener(OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public final void setTitleText(String text) {
        mTitle = text;
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(mTitle);
        }
    }

    public final void setConfirmText(String text) {
        confirmText = text;
        if (confirmButton != null) {
            confirmButton.setText(confirmText);
        }
    }

    public final void setCancelText(String text) {
        cancelText = text;
        if (cancelButton != null) {
            cancelButton.setText(cancelText);
        }
    }

    /**
     * The flag lets onCreate hide the button when this is called before the dialog is created;
     * nothing here shows the button again.
     */
    public final void hideCancelButton() {
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
        cancelVisible = false;
    }

    public int getContentLayout() {
        return R.layout.layout_confirm_dialog;
    }
}
