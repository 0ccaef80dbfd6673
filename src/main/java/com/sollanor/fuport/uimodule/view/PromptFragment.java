/*
 * Base for prompt overlays. onCreateView inflates a shared frame with a title, subtitle, content
 * area and two buttons, and fills them from argument keys. It wires the buttons to the abstract
 * click hooks, then inflates the subclass layout into the content frame and calls setupContentView
 * on it. The frame swallows every touch, so views beneath it receive none.
 */
package com.sollanor.fuport.uimodule.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollanor.fuport.uimodule.R;
import com.sollanor.fuport.uimodule.activity.UiFragment;

public abstract class PromptFragment extends UiFragment {
    TextView mTitleView;
    TextView subtitleView;
    FrameLayout contentFrame;
    Button negativeButton;
    Button positiveButton;
    View divider;
    RelativeLayout positiveContainer;
    RelativeLayout titleContainer;
    RelativeLayout fragmentContainer;
    protected LinearLayout contentLayout;
    ProgressBar progressBar;
    LinearLayout buttonLayout;
    /**
     * Both click listeners only delegate, leaving the outcome to the subclass hooks.
     */
    View.OnClickListener negativeClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View view) {
            onNegativeClicked();
        }
    };
    View.OnClickListener positiveClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View view) {
            onPositiveClicked();
        }
    };
    View.OnTouchListener touchBlocker = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // Returning true consumes the touch even where no child handles it.
            return true;
        }
    };

    /**
     * Runs after the layout from getLayoutId has been inflated into container, so its views can be
     * looked up there.
     */
    protected abstract void setupContentView(final FrameLayout container);

    /**
     * A value of 0 or less skips inflation, leaving setupContentView to fill the frame.
     */
    protected abstract int getLayoutId();

    protected abstract void onNegativeClicked();

    protected abstract void onPositiveClicked();

    /**
     * isBold must be non-null, as it is unboxed. color only picks which selector to load:
     * app_color selects text_color_selector and anything else selects hint_text_color_selector.
     * The raw color is used only when loading the selector throws. Empty or null text hides both
     * the button and the divider.
     */
    protected final void setNegativeButton(String text, final Boolean isBold, final int color) {
        if (negativeButton != null) {
            negativeButton.getPaint().setFakeBoldText(isBold);
            negativeButton.setText(text);
            if (color == getResources().getColor(R.color.app_color)) {
                try {
                    negativeButton.setTextColor(getResources().getColorStateList(R.color.text_color_selector));
                } catch (Exception e) {
                    negativeButton.setTextColor(color);
                }
            } else {
                try {
                    negativeButton.setTextColor(getResources().getColorStateList(R.color.hint_text_color_selector));
                }catch (Exception e) {
                    negativeButton.setTextColor(color);
                }
            }
            negativeButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            divider.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    protected final void setPositiveButton(final String text) {
        if (positiveButton != null) {
            positiveButton.setText(text);
            // Empty text hides the whole container, progress bar included; otherwise the bar is
            // invisible but keeps its space.
            positiveContainer.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final boolean keepsContentWhenHidden() {
        return true;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_prompt_fragment, container, false);
        boolean needAnim = true;
        titleContainer = (RelativeLayout) view.findViewById(R.id.rl_prompt_dialog_title_ctn);
        fragmentContainer = (RelativeLayout) view.findViewById(R.id.rl_prompt_fragment_ctn);
        mTitleView = (TextView) view.findViewById(R.id.tv_prompt_dialog_title);
        subtitleView = (TextView) view.findViewById(R.id.tv_prompt_dialog_subtitle);
        contentFrame = (FrameLayout) view.findViewById(R.id.fl_prompt_content);
        negativeButton = (Button) view.findViewById(R.id.btn_negative);
        positiveButton = (Button) view.findViewById(R.id.btn_positive);
        divider = view.findViewById(R.id.v_prompt_divider);
        positiveContainer = (RelativeLayout) view.findViewById(R.id.rl_prompt_ok_container);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_prompt_fragment_content);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_progressing);
        buttonLayout = (LinearLayout) view.findViewById(R.id.ll_negative_and_positive);
        // Every view reference except titleContainer must exist in layout_prompt_fragment, because
        // they are used without null checks.
        fragmentContainer.setOnTouchListener(touchBlocker);
        negativeButton.setOnClickListener(negativeClickListener);
        positiveButton.setOnClickListener(positiveClickListener);
        String title = null;
        String subTitle;
        Bundle arguments = getArguments();
        boolean needShowBottom = true;
        // Without arguments, the title, buttons and bottom bar keep their layout defaults and the
        // popup animation still plays.
        if (arguments != null) {
            title = arguments.getString("prompfragment:title");
            subTitle = arguments.getString("prompfragment:sub_title");
            if (titleContainer != null) {
                mTitleView.setText(title);
                subtitleView.setText(subTitle);
                subtitleView.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
                titleContainer.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            }
            // A missing cancel color reads as 0, which selects the hint selector unless app_color
            // is itself 0.
            setNegativeButton(arguments.getString("promptfragment:negative"), arguments.getBoolean("promptfragment:cancel_bold"), arguments.getInt("promtfragment:cancel_color"));
            setPositiveButton(arguments.getString("promptfragment:positive"));
            // Both flags default to true when absent.
            needAnim = arguments.getBoolean("promptfragment:needanim", true);
            needShowBottom = arguments.getBoolean("promptfragment:needshowbottom", true);
            buttonLayout.setVisibility(needShowBottom ? View.VISIBLE: View.GONE);
        }

        final int layoutId = getLayoutId();
        if (layoutId > 0) {
            inflater.inflate(getLayoutId(), contentFrame, true);
        }
        setupContentView(contentFrame);
        if (needAnim) {
            // The animation is attached to the root and starts when the view is next drawn.
            view.setAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.anim_dialog_popup_in));
        }
        return view;
    }
}
