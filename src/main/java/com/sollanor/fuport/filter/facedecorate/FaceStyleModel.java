/*
 * Groups the listener interface and the data holder that FaceStyleController fills and
 * FaceStyleLayout binds; the private constructor keeps the class itself from being created.
 */
package com.sollanor.fuport.filter.facedecorate;

import java.util.List;

/**
 * What FaceStyleLayout shows: the styles, the selected one, colours, and who hears the clicks.
 */
public final class FaceStyleModel {

    private FaceStyleModel() {
    }

    public interface StyleListener {
        /** fromScroll: a re-announcement of the selection after the list scrolled or expanded. */
        void onStyleSelected(boolean fromScroll, long styleId, String name, int position, int offset);

        void onExpand();

        void onExpandChanged(boolean expanded);

        void onDisabledClick();
    }

    public static final class FaceStyleData {
        public List<FaceDecorateItem> styleItems;
        public long selectedStyleId;
        public boolean isEnable = true;
        /** 1 on the dark (full-screen) theme, 0 on the light one. */
        public int colorMode;
        public int wholeBtnColor;
        public int dividerResId;
        public boolean autoExpand;
        /**
         * Set by the controller on toggles and through onExpandChanged; update() never resets it.
         */
        public boolean expanded;
        public StyleListener listener;
    }
}
