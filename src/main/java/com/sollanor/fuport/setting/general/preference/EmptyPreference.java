/*
 * A spacer row in a preference list that cannot be selected. Each constructor calls
 * setSelectable(false), and onCreateView replaces the standard row with a plain white
 * LinearLayout.
 */
package com.sollanor.fuport.setting.general.preference;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lm.components.utils.DisplayUtils;

public class EmptyPreference extends Preference {
    public EmptyPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setSelectable(false);
    }

    public EmptyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setSelectable(false);
    }

    public EmptyPreference(Context context) {
        super(context);

        setSelectable(false);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The base view is created but discarded. The returned layout is full width and 30 dp
        // tall, converted to pixels by DisplayUtils.dpToPx, and has no title or summary views.
        super.onCreateView(parent);
        LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(30.0F));
        layout.setBackgroundColor(Color.WHITE);
        layout.setLayoutParams(params);
        return layout;
    }
}
