/*
 * Holds one immutable face style entry: its id, the icon resources for the unselected and selected
 * states, and its display name, as listed in FaceStyleController.Config.items and
 * FaceStyleModel.FaceStyleData.styleItems.
 */
package com.sollanor.fuport.filter.facedecorate;

/**
 * One face style of the style bar: its id, its two icons and its name.
 */
public final class FaceDecorateItem {

    public final long styleId;
    public final int normalIcon;
    public final int selectedIcon;
    public final String name;

    public FaceDecorateItem(long styleId, int normalIcon, int selectedIcon, String name) {
        this.styleId = styleId;
        this.normalIcon = normalIcon;
        this.selectedIcon = selectedIcon;
        this.name = name;
    }
}
