/*
 * Inflates item_cameara_setting into itself and sets up one settings row from XML attributes: a
 * title, an optional subtitle and tip text, a divider, and one trailing control chosen from a
 * choose button, a toggle switch or an arrow. The titleMarginLft value sets the title and subtitle
 * left margins and the arrow's right margin. After construction, the public setters change the
 * toggle and button state, attach their listeners and update the tip text.
 */
package com.sollanor.fuport.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class SettingItem extends RelativeLayout {
    private TextView titleView;
    private TextView subtitleView;
    private ToggleButton toggleSwitch;
    private Button chooseButton;
    private ImageView dividerLine;

    /**
     * These record the last value passed to the setters; the widgets themselves hold the displayed
     * state.
     */
    private boolean toggleChecked;
    private boolean mIsSelected;

    private String mTitle;
    private ImageView arrowIcon;
    private TextView tipsView;
    private String subTips;
    private ImageView tipIcon;

    public SettingItem(Context context) {
        this(context, null);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 父视图，其实就是自己
        LayoutInflater.from(context).inflate(R.layout.item_cameara_setting, this);
        titleView = findViewById(R.id.tv_item_title);
        subtitleView = findViewById(R.id.tv_item_subtitle);
        toggleSwitch = findViewById(R.id.toggle_btn_switch);
        chooseButton = findViewById(R.id.btn_choose_item);
        dividerLine = findViewById(R.id.iv_divider_line);
        arrowIcon = findViewById(R.id.iv_item_arrow);
        tipIcon = findViewById(R.id.iv_tip);
        tipsView = findViewById(R.id.tv_tips);

        // The typed array is recycled in finally, so it is freed even if reading an attribute
        // throws.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingItem, defStyleAttr, 0);
        try {
            mTitle = array.getString(R.styleable.SettingItem_setting_item_title);
            subTips = array.getString(R.styleable.SettingItem_setting_sub_tips);
            String mSubTitle = array.getString(R.styleable.SettingItem_subtitle);
            boolean isCheck = array.getBoolean(R.styleable.SettingItem_isCheck, false);
            boolean isDivider = array.getBoolean(R.styleable.SettingItem_isDivider, true);
            boolean isSwitch = array.getBoolean(R.styleable.SettingItem_isSwitch, false);
            int titleMarginLeft = array.getDimensionPixelSize(R.styleable.SettingItem_titleMarginLft, 0);
            // The default 6 is raw pixels, not dp, because getDimensionPixelSize returns a default
            // unchanged.
            int subtitleMarginTop = array.getDimensionPixelSize(R.styleable.SettingItem_subTitleMarginTop, 6);
            int toggleMarginRight = array.getDimensionPixelSize(R.styleable.SettingItem_toggleMarginRight, 0);

            //arrowIcon
            RelativeLayout.LayoutParams titleLayoutParams2 = (RelativeLayout.LayoutParams) arrowIcon.getLayoutParams();
            titleLayoutParams2.setMargins(0, 0, titleMarginLeft, 0);
            arrowIcon.setLayoutParams(titleLayoutParams2);

            if (!TextUtils.isEmpty(subTips)) {
                tipsView.setVisibility(VISIBLE);
                tipsView.setText(subTips);
            } else {
                tipsView.setVisibility(GONE);
            }

            // An empty or missing subtitle is hidden, and its margins are applied only when it is
            // shown.
            if (TextUtils.isEmpty(mSubTitle)) {
                subtitleView.setVisibility(GONE);
            } else {
                LinearLayout.LayoutParams subTitleLayoutParams = (LinearLayout.LayoutParams) subtitleView.getLayoutParams();
                subTitleLayoutParams.setMargins(titleMarginLeft, subtitleMarginTop, 0, 0);
                subtitleView.setLayoutParams(subTitleLayoutParams);
                subtitleView.setVisibility(VISIBLE);
                subtitleView.setText(mSubTitle + "");
            }

            LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            titleLayoutParams.setMargins(titleMarginLeft, 0, 0, 0);
            titleView.setLayoutParams(titleLayoutParams);

            titleView.setText("" + mTitle);
            // isCheck takes precedence over isSwitch: with both true, only the choose button
            // shows; with neither, only the arrow shows.
            if (isCheck) {
                chooseButton.setVisibility(VISIBLE);
                toggleSwitch.setVisibility(GONE);
                arrowIcon.setVisibility(View.GONE);
            } else if (isSwitch) {
                chooseButton.setVisibility(GONE);
                toggleSwitch.setVisibility(View.VISIBLE);
                arrowIcon.setVisibility(View.GONE);
            } else {
                chooseButton.setVisibility(GONE);
                toggleSwitch.setVisibility(View.GONE);
                arrowIcon.setVisibility(View.VISIBLE);
            }

            // The divider shows unless isDivider is set to false.
            if (isDivider) {
                dividerLine.setVisibility(View.VISIBLE);
            } else {
                dividerLine.setVisibility(View.GONE);
            }
        } finally {
            array.recycle();
        }
    }

    public void setToggleChecked(boolean isChecked) {
        // The null check covers a layout that lacks the view; the field is updated either way.
        if (toggleSwitch != null) {
            toggleSwitch.setChecked(isChecked);
        }
        this.toggleChecked = isChecked;
    }

    public void setCheckButtonSelected(boolean isSelected) {
        if (chooseButton != null) {
            chooseButton.setSelected(isSelected);
        }
        this.mIsSelected = isSelected;
    }

    public void setOnToggleSwitchChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if (toggleSwitch != null) {
            toggleSwitch.setOnCheckedChangeListener(listener);
        }
    }

    public void setOnSelectCheckListener(OnClickListener listener) {
        if (chooseButton != null) {
            chooseButton.setOnClickListener(listener);
        }
    }

    public void setItemTipsText(String tipText) {
        // Only shows text: a null or empty tipText leaves the current tip as it is rather than
        // hiding it.
        if (!TextUtils.isEmpty(tipText) && tipsView != null) {
            tipsView.setVisibility(VISIBLE);
            tipsView.setText(tipText);
        }
    }

    public void setItemTipTextColor(int color) {
        tipsView.setTextColor(color);
    }


}
