/*
 * Builds one vertical item of the style bar in code: an icon over a centred name. setData stores
 * the style's id, both icons and both text colour resources, then applies the colour mode. The
 * icon is set only by setItemSelected, so it stays empty after setData until the selection is
 * applied.
 */
package com.sollanor.fuport.filter.facedecorate;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * One face style of the style bar: its icon over its name. The selected style shows its selected
 * icon; on the dark theme (colour mode 1) the name takes the light colour.
 */
public final class FaceStyleItemView extends LinearLayout {

    private final ImageView icon;
    private final TextView name;
    private long styleId;
    private int normalIcon;
    private int selectedIcon;
    /**
     * Colour resource ids, resolved through ContextCompat each time the colour mode changes.
     */
    private int darkTextColorRes;
    private int lightTextColorRes;
    private int colorMode;
    private boolean selected;

    public FaceStyleItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        icon = new ImageView(context);
        name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setData(int colorMode, long styleId, int normalIcon, int selectedIcon,
        int darkTextColorRes, int lightTextColorRes, String name) {
        this.styleId = styleId;
        this.normalIcon = normalIcon;
        this.selectedIcon = selectedIcon;
        this.darkTextColorRes = darkTextColorRes;
        this.lightTextColorRes = lightTextColorRes;
        this.name.setText(name);
        setColorMode(colorMode);
    }

    public long getFaceStyleId() {
        return styleId;
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
        // Mode 1 picks lightTextColorRes and any other value darkTextColorRes; setData must have
        // stored the resources before this is called.
        name.setTextColor(ContextCompat.getColor(getContext(), colorMode == 1 ? lightTextColorRes : darkTextColorRes));
    }

    public void setItemEnable(boolean enable) {
        setEnabled(enable);
        // A disabled item stays visible at 27% opacity.
        setAlpha(enable ? 1.0f : 0.27f);
    }

    public void setItemSelected(boolean selected) {
        this.selected = selected;
        // Both icons are resource ids stored by setData, so that call must come first.
        icon.setImageResource(selected ? selectedIcon : normalIcon);
    }

    public void setEmptyViewOnClkLsn(OnClickListener listener) {
        setOnClickListener(listener);
    }
}
