/*
 * A panel with a whole-face button and a container of face-style item views that opens and closes
 * by animating the container's width. bindStyle applies a FaceStyleData: it sets the button's
 * colour and the divider, creates the item views once, refreshes their enabled and selected state,
 * and then either expands or sets the full width at once. saveSelection remembers the chosen
 * style, and scrollToSelected reports it to the data's listener together with the item's offset
 * from screen centre. Child 0 of the container is not a style item, so item position i is child i
 * + 1.
 */
package com.sollanor.fuport.filter.facedecorate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.common.utlis.AccessibilityHelper;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.view.OnTouchRelativeLayout;
import com.sollanor.fuport.libfilter.R;
import com.lm.components.utils.DisplayUtils;

import java.util.List;

public class FaceStyleLayout extends RelativeLayout {
    private OnTouchRelativeLayout wholeBtnLayout;
    private TextView wholeBtnText;
    private ImageView wholeBtnIcon;
    private ImageView pointDivider;
    private ImageView editingTip;
    private boolean enabled;

    /**
     * Extra width added after all items when the container width is computed.
     */
    static final int listPadding;
    RtlLayout childContainer;

    /**
     * Set by saveSelection and read by scrollToSelected; it stays null until some item is
     * selected.
     */
    FaceStyleModel.FaceStyleData styleData;
    String selectedName;
    int selectedPosition;
    /**
     * Number of items in the last bound data. It drives the container width, not the number of
     * child views.
     */
    int itemCount;
    Context mContext;

    static {
        listPadding = DisplayUtils.dpToPx(16.0f);

    }

    public FaceStyleLayout(Context context) {
        this(context, null);
    }

    public FaceStyleLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public FaceStyleLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.layout_beauty_face_style, this);
        this.wholeBtnLayout = (OnTouchRelativeLayout) findViewById(R.id.rl_face_style);
        this.wholeBtnText = (TextView) findViewById(R.id.tv_face_style);
        this.wholeBtnIcon = (ImageView) findViewById(R.id.iv_face_style);
        this.pointDivider = (ImageView) findViewById(R.id.view_point_divider);
        this.editingTip = (ImageView) findViewById(R.id.iv_face_editing_tip);
        this.childContainer = (RtlLayout) findViewById(R.id.face_style_child_container);
        AccessibilityHelper.setContentDescription(this.wholeBtnLayout, mContext.getString(R.string.str_entirety));
    }

    /**
     * itemCount is set before the empty check, so a null or empty list gives a width of 0. Items
     * are added only while the container has none, so a later bind with a different list reuses
     * the old views and only updates their state. autoExpand animates open and notifies the
     * listener; an already expanded panel gets its full width set without animation.
     */
    public final void bindStyle(FaceStyleModel.FaceStyleData data) {
        this.enabled = data.isEnable;
        this.itemCount = data.styleItems == null ? 0 : data.styleItems.size();
        setWholeBtnColor(data.wholeBtnColor);
        setWholeBtnAlpha(1.0f);
        this.pointDivider.setBackgroundResource(data.dividerResId);
        if (!hasItems(data.styleItems)) {
            return;
        }
        if (!hasChildItems()) {
            addItems(data);
        }
        notifyItemsUpdate(data);
        if (data.autoExpand) {
            data.expanded = true;
            expand();
            if (data.listener != null) {
                data.listener.onExpand();
                data.listener.onExpandChanged(true);
            }
        } else if (data.expanded) {
            updateContainerWidth();
        }
        updateEditingTipVisibility(data.expanded);

    }

    private void updateEditingTipVisibility(boolean isShow) {
        // The tip is visible only when the panel is collapsed, the decorate baseLevel is not 0 and
        // the panel is enabled.
        boolean isSelectDecorate = FilterDataCenter.getInstance().getDecorateData().baseLevel == 0;
        this.editingTip.setVisibility((isShow || isSelectDecorate || !this.enabled) ? View.INVISIBLE : View.VISIBLE);
    }

    // the container's first child is not a style item; style items start at index 1
    private boolean hasChildItems() {
        return this.childContainer.getChildCount() > 1;
    }

    /**
     * Each item's selection is taken from styleId equal to selectedStyleId. The item that matches
     * is saved as the current selection while the views are built.
     */
    private void addItems(final FaceStyleModel.FaceStyleData data) {
        for (int i = 0; i < data.styleItems.size(); i++) {
            final FaceDecorateItem item = data.styleItems.get(i);
            final String faceStyleName = item.name;
            final FaceStyleItemView itemView = new FaceStyleItemView(this.mContext);
            int faceStyleBigImgResId = R.color.bg_face_style_tv_color_b;
            int faceStyleSmallImgResId = R.color.bg_face_style_tv_color_w;
            itemView.setData(data.colorMode, item.styleId, item.normalIcon, item.selectedIcon, faceStyleBigImgResId, faceStyleSmallImgResId, item.name);
            AccessibilityHelper.setContentDescription(itemView, faceStyleName);
            boolean isSelected = item.styleId == data.selectedStyleId;
            itemView.setItemEnable(data.isEnable);
            itemView.setItemSelected(isSelected);
            if (isSelected) {
                saveSelection(data, faceStyleName, i);
            }
            final int position = i;
            itemView.setEmptyViewOnClkLsn(new OnClickListener() {
                public final void onClick(View view) {
                    // A click is handled when the panel is enabled or when there is no listener. A
                    // disabled panel with a listener only calls onDisabledClick.
                    if (data.isEnable || data.listener == null) {
                        FaceStyleLayout.this.saveSelection(data, faceStyleName, position);
                        data.selectedStyleId = item.styleId;
                        if (data.listener != null) {
                            data.listener.onStyleSelected(false, data.selectedStyleId, faceStyleName, position, getSelectedItemOffset(itemView));
                        }
                        FaceStyleLayout.this.notifyItemsUpdate(data);
                        return;
                    }
                    data.listener.onDisabledClick();
                }
            });
            // Every item has the same fixed width, so the width formula in animateWidth stays
            // valid.
            this.childContainer.addView(itemView, new LinearLayout.LayoutParams((int) this.mContext.getResources().getDimension(R.dimen.filter_panel_item_width), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Horizontal distance from screen centre to the centre of the item's visible part. For
     * example, an item at x 300 with 100 visible pixels on a 1080-pixel-wide screen gives 300 + 50
     * - 540 = -190, which is left of centre. A view of another type, or any exception, gives 0.
     */
    static int getSelectedItemOffset(View view) {
        int selectedItemOffset = 0;
        try {
            if (view instanceof FaceStyleItemView) {
                FaceStyleItemView filterItem = (FaceStyleItemView) view;
                int[] location = new int[2];
                filterItem.getLocationOnScreen(location);
                Rect rect = new Rect();
                filterItem.getLocalVisibleRect(rect);
                selectedItemOffset = (location[0] + (rect.width() / 2)) - (ScreenInfo.getDisplayMetrics().widthPixels / 2);
            }
        } catch (Exception e) {
        }
        return selectedItemOffset;
    }

    final void saveSelection(FaceStyleModel.FaceStyleData data, String faceStyleName, int position) {
        // The position is also passed to GlobalConfig.setPrimaryLevel.
        GlobalConfig.setPrimaryLevel(position);
        this.styleData = data;
        this.selectedName = faceStyleName;
        this.selectedPosition = position;
    }

    /**
     * Children are read from index 1 and each is cast to FaceStyleItemView. An exception stops the
     * loop and is swallowed, so later children keep their old state. A selectedStyleId of 0
     * selects child 1 as well as any item whose id matches.
     */
    final void notifyItemsUpdate(FaceStyleModel.FaceStyleData data) {
        try {
            if (this.childContainer == null) {
                return;
            }
            int childCount = this.childContainer.getChildCount();
            if (childCount <= 1) {
                return;
            }
            boolean isDefaultSelected = data.selectedStyleId == 0;
            for (int i = 1; i < childCount; i++) {
                FaceStyleItemView fsData = (FaceStyleItemView) this.childContainer.getChildAt(i);
                fsData.setColorMode(data.colorMode);
                fsData.setItemEnable(data.isEnable);
                boolean z = (i == 1 && isDefaultSelected) || data.selectedStyleId == fsData.getFaceStyleId();
                fsData.setItemSelected(z);
            }
        } catch (Exception e) {
        }
    }

    private static boolean hasItems(List<FaceDecorateItem> items) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Animates the width from 0 to full, then reports the selection once the animation ends.
     */
    public final void expand() {
        animateWidth(0.0f, 1.0f, new AnimatorListenerAdapter() {
            public final void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                FaceStyleLayout.this.scrollToSelected();
            }
        });
        updateEditingTipVisibility(true);
    }

    public final void scrollToSelected() {
        if (this.styleData == null || this.styleData.listener == null || this.childContainer == null) {
            return;
        }
        // Posted to the container's queue, so the listener is called later rather than inside this
        // call.
        this.childContainer.post(new Runnable() {
            public final void run() {
                // selectedPosition + 1 skips child 0. With no items the offset is 0.
                FaceStyleLayout.this.styleData.listener.onStyleSelected(true, FaceStyleLayout.this.styleData.selectedStyleId, FaceStyleLayout.this.selectedName, FaceStyleLayout.this.selectedPosition, FaceStyleLayout.this.childContainer.getChildCount() > 1 ? FaceStyleLayout.getSelectedItemOffset(FaceStyleLayout.this.childContainer.getChildAt(FaceStyleLayout.this.selectedPosition + 1)) : 0);
            }
        });
    }

    /**
     * The end listener adds nothing beyond the adapter's default behaviour.
     */
    public final void collapse() {
        animateWidth(1.0f, 0.0f, new AnimatorListenerAdapter() {
            public final void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
            }
        });
        updateEditingTipVisibility(false);
    }

    /**
     * Width is (itemCount × item width + listPadding) × animated value. For example, 5 items of 64
     * px and a padding of 48 px give 368 px, so the width is 184 px at value 0.5. The layout
     * params are cast to LinearLayout.LayoutParams, so the container's parent must be a
     * LinearLayout.
     */
    private void animateWidth(float start, float end, AnimatorListenerAdapter job) {
        this.childContainer.clearAnimation();
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{start, end});
        animator.setDuration(320);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) FaceStyleLayout.this.childContainer.getLayoutParams();
                layoutParams.width = (int) (((int) ((((float) FaceStyleLayout.this.itemCount) * ((float) ((int) FaceStyleLayout.this.mContext.getResources().getDimension(R.dimen.filter_panel_item_width)))) + ((float) FaceStyleLayout.listPadding))) * value);
                FaceStyleLayout.this.childContainer.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(job);
        animator.start();
    }

    /**
     * Uses the same full width as the end of animateWidth. It sets the width and reports the
     * selection only when the width changes, so a repeated bind at the same size reports nothing.
     */
    private void updateContainerWidth() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.childContainer.getLayoutParams();
        int width = (int) ((float) (this.itemCount * ((int) this.mContext.getResources().getDimension(R.dimen.filter_panel_item_width)) + listPadding));
        if (layoutParams.width != width) {
            layoutParams.width = width;
            this.childContainer.setLayoutParams(layoutParams);
            scrollToSelected();
        }
    }

    public void setWholeBtnColor(int color) {
        this.wholeBtnIcon.setColorFilter(color);
        this.wholeBtnText.setTextColor(color);
    }

    public void setWholeBtnAlpha(float alpha) {
        this.wholeBtnIcon.setAlpha(alpha);
        this.wholeBtnText.setAlpha(alpha);
    }

    public void setWholeBtnClickListener(OnClickListener listener) {
        this.wholeBtnLayout.setOnClickListener(listener);
    }

    public void setWholeBtnTouchListener(OnTouchListener listener) {
        this.wholeBtnLayout.setOnTouchListener(listener);
    }

}
