/*
 * A preference row with an image-button switch whose on state is shown as the button's selected
 * state. The checked flag and the tag are kept in fields so onBindView can reapply them whenever
 * the row is rebound. setChecked and setListener also update the button directly when a row is
 * already bound. This class handles button clicks itself, flipping the state and reporting it to
 * the OnSwitchChangeListener.
 */
package com.sollanor.fuport.setting.general.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollanor.fuport.common.utlis.AccessibilityHelper;
import com.sollanor.fuport.uimodule.R;

public class SwitchPreference extends Preference implements View.OnClickListener {
    public ImageButton switchButton;

    public boolean checked = false;
    View.OnClickListener clickListener;
    boolean showTip;

    OnSwitchChangeListener listener;
    ImageView tipImageView;
    String mTag;

    public SwitchPreference(Context context) {
        this(context,null);
    }

    public SwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.layout_switch_preference);
    }



    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        switchButton = (ImageButton) view.findViewById(R.id.switch_btn);
        switchButton.setSelected(checked);
        switchButton.setTag(mTag);
        switchButton.setOnClickListener(clickListener);
        view.setVisibility(View.VISIBLE);
        tipImageView = (ImageView) view.findViewById(R.id.switch_pre_iv_tip);
        if (showTip) {
            tipImageView.setVisibility(View.VISIBLE);
        } else {
            tipImageView.setVisibility(View.INVISIBLE);
        }
        // This replaces the click listener set a few lines above, so every button click reaches
        // onClick in this class.
        switchButton.setOnClickListener(this);
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        AccessibilityHelper.setContentDescription(switchButton, titleView.getText().toString());

    }

    public final void setChecked(boolean checked)
    {
        if (this.switchButton != null)
        {
            this.switchButton.setSelected(checked);
        }
        this.checked = checked;
    }

    public final void setListener(OnSwitchChangeListener listener, String tag)
    {
        if (this.switchButton != null) {
            this.switchButton.setTag(tag);
        }
        this.mTag = tag;
        this.listener = listener;
    }

    /**
     * Flips the selected state, syncs the checked field through setChecked, then notifies the
     * listener. For example, an unselected button becomes selected, checked becomes true and the
     * listener receives (switchButton, true). With no listener set, the state still changes.
     */
    @Override
    public void onClick(View v) {
        switchButton.setSelected(!switchButton.isSelected());
        setChecked(switchButton.isSelected());
        if (listener != null) {
            listener.onSwitchChanged(switchButton, switchButton.isSelected());
        }
    }

    public static abstract interface OnSwitchChangeListener
    {
        public abstract void onSwitchChanged(View button, boolean isChecked);
    }
}
