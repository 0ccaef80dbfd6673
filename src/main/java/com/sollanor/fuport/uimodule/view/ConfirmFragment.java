/*
 * A prompt whose body is a single text taken from the arguments. Clicks first go to a
 * ConfirmListener found on attach. A listener returning true keeps the fragment open; otherwise
 * the fragment sets a result carrying its own arguments and finishes.
 */
package com.sollanor.fuport.uimodule.view;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sollanor.fuport.uimodule.R;
import com.lm.components.utils.DisplayUtils;

public class ConfirmFragment extends PromptFragment {

    /**
     * Each method returns true when it has handled the click itself.
     */
    public interface ConfirmListener {
        boolean onPositiveClick();
        boolean onNegativeClick();
    }

    TextView contentView;
    ConfirmListener listener;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // A nested fragment reports to its parent fragment, and a top-level one to its activity.
        // If that object does not implement ConfirmListener, clicks go straight to the default
        // result.
        final Fragment parentFrag = getParentFragment();
        if (parentFrag == null) {
            if (activity instanceof ConfirmListener) {
                listener = (ConfirmListener) activity;
            }
        } else {
            if (parentFrag instanceof ConfirmListener) {
                listener = (ConfirmListener) parentFrag;
            }
        }
    }

    @Override
    protected final int getLayoutId() {
        // Arguments must be set, since they are read here without a null check.
        if (getArguments().getBoolean("heightSelfAdption", false)) {
            return R.layout.layout_confirm_fragment_height_self_adaption;
        } else {
            return R.layout.layout_confirm_fragment;
        }
    }

    @Override
    protected final void setupContentView(final FrameLayout contentFraContainer) {
        contentView = contentFraContainer.findViewById(R.id.tv_confirm_fragment_content);
        // The content key matches the one written by PromptBuilder.setContent; contentLayout and
        // fragmentContainer were already found by PromptFragment.onCreateView.
        contentView.setText(getArguments().getCharSequence("promptfragment:content"));
        final RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        contentParams.leftMargin = DisplayUtils.dpToPx(30.0F);
        contentParams.rightMargin = DisplayUtils.dpToPx(30.0F);
        contentLayout.setLayoutParams(contentParams);
        // Defaults to the translucent backdrop when the flag is absent.
        boolean hasBackground = getArguments().getBoolean("hasBackground", true);
        if (hasBackground) {
            fragmentContainer.setBackgroundColor(getResources().getColor(R.color.prompt_translucent_background));
        } else {
            fragmentContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    @Override
    protected final void onNegativeClicked() {
        if (listener != null) {
            ConfirmListener confirmListener = listener;
            getRequestCode();
            if (confirmListener.onNegativeClick()) {
                return;
            }
        }
        // Returns the same arguments bundle with RESULT_CANCELED.
        setResultWithData(Activity.RESULT_CANCELED, getArguments());
        finish();
    }

    @Override
    protected final void onPositiveClicked() {
        if (listener != null) {
            ConfirmListener confirmListener = listener;
            getRequestCode();
            if (confirmListener.onPositiveClick()) {
                return;
            }
        }
        // The OK result likewise carries the arguments.
        setResultWithData(Activity.RESULT_OK, getArguments());
        finish();
    }
}
