/*
 * Sits between the beauty panel's adapter and one FaceStyleLayout. The adapter fills config and
 * then calls update(), which copies config into a reused FaceStyleData and binds it to the layout;
 * nothing reaches the layout until update runs. Layout events come back through the StyleListener
 * set in the constructor and go on to config.listener. The whole-face button and collapse keep
 * data.expanded in step with whether the layout is open.
 */
package com.sollanor.fuport.filter.facedecorate;

import android.view.View;

import java.util.List;

/**
 * Drives one FaceStyleLayout from the adapter's settings (config): turns them into the layout's
 * FaceStyleData on update(), toggles the style list with the whole-face button, and hands the
 * layout's clicks to the adapter.
 */
public final class FaceStyleController {

    public interface FaceStyleListener {
        void onFaceStyleChosen(boolean useCache, long filterId, String name, int index, int level);

        void onAnimationEnded();

        void setBeautyEnabled(boolean enabled);

        void onConflictDetected();
    }

    /**
     * Plain mutable settings; changes only show after the next update().
     */
    public static final class Config {
        public List<FaceDecorateItem> items;
        public boolean isEnable = true;
        public long selectedId;
        public int pointResId;
        public FaceStyleListener listener;
        public boolean beautyEnabled = true;
        public boolean lightTheme;
        public int selectedColor;
        public int normalColor;
    }

    public final Config config = new Config();
    private final FaceStyleLayout layout;
    /**
     * Reused across updates, so expanded and the listener survive every bind.
     */
    private final FaceStyleModel.FaceStyleData data = new FaceStyleModel.FaceStyleData();
    private boolean showAnim;

    public FaceStyleController(FaceStyleLayout layout) {
        this.layout = layout;
        // config.listener is read at each event, so it may be set or replaced after construction;
        // while it is null, events are dropped.
        data.listener = new FaceStyleModel.StyleListener() {
            @Override
            public void onStyleSelected(boolean fromScroll, long styleId, String name, int position, int offset) {
                if (config.listener != null) {
                    config.listener.onFaceStyleChosen(fromScroll, styleId, name, position, offset);
                }
            }

            @Override
            public void onExpand() {
                // Reported only while showAnim is on.
                if (showAnim && config.listener != null) {
                    config.listener.onAnimationEnded();
                }
            }

            @Override
            public void onExpandChanged(boolean expanded) {
                // Keeps the flag in step when the layout opens or closes by itself, so the next
                // whole-face click toggles the right way.
                data.expanded = expanded;
            }

            @Override
            public void onDisabledClick() {
                if (config.listener != null) {
                    config.listener.onConflictDetected();
                }
            }
        };
        layout.setWholeBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A disabled bar does not toggle; the click is reported as a conflict, the same
                // way as a click on a disabled item.
                if (!config.isEnable) {
                    data.listener.onDisabledClick();
                } else if (data.expanded) {
                    data.expanded = false;
                    FaceStyleController.this.layout.collapse();
                } else {
                    data.expanded = true;
                    FaceStyleController.this.layout.expand();
                }
            }
        });
    }

    /** With showAnim the list opens by itself on the next update (the style bar's intro). */
    public FaceStyleController setShowAnim(boolean showAnim) {
        this.showAnim = showAnim;
        return this;
    }

    /** After a reset the list closes and shows the restored selection. */
    public void onReset() {
        collapse();
        update();
    }

    /** A conflicting effect is on: the list closes. */
    public void onConflict() {
        collapse();
    }

    /**
     * Tells the layout only when it is open, so repeated calls do nothing.
     */
    private void collapse() {
        if (data.expanded) {
            data.expanded = false;
            layout.collapse();
        }
    }

    public void update() {
        data.styleItems = config.items;
        data.isEnable = config.isEnable;
        data.selectedStyleId = config.selectedId;
        data.dividerResId = config.pointResId;
        data.colorMode = config.lightTheme ? 1 : 0;
        // The button takes the selected colour only when the bar and beauty are both enabled.
        // Example: isEnable true with beautyEnabled false gives normalColor.
        data.wholeBtnColor = config.isEnable && config.beautyEnabled ? config.selectedColor : config.normalColor;
        data.autoExpand = showAnim;
        layout.bindStyle(data);
    }
}
