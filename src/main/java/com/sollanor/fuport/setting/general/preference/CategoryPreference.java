/*
 * A preference whose only customization is its row layout, layout_category_preference. The layout
 * is set in the three-argument constructor that the shorter constructors delegate to, and binding
 * is left to the base class.
 */
package com.sollanor.fuport.setting.general.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.sollanor.fuport.uimodule.R;

public class CategoryPreference extends Preference {
    public CategoryPreference(Context context) {
        this(context, null);
    }

    public CategoryPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.layout_category_preference);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }
}
