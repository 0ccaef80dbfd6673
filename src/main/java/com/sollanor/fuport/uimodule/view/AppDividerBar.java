/*
 * RelativeLayout that inflates layout_app_divider into itself on construction. Every constructor
 * chains to the three-argument one, so the divider content is added whether the view is built in
 * code or from XML.
 */
package com.sollanor.fuport.uimodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.sollanor.fuport.uimodule.R;

public class AppDividerBar extends RelativeLayout {
    public AppDividerBar(Context context) {
        this(context, null);
    }

    public AppDividerBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AppDividerBar(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        LayoutInflater.from(context).inflate(R.layout.layout_app_divider, this);
    }
}
