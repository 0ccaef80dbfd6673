/*
 * Builds a horizontal strip of grid-mode buttons from a TreeMap of option lists and reports taps
 * to a MultiGridSelectCallback. populateGrid walks the map in ascending key order, adds one
 * SpringButton per option into the inner LinearLayout, and puts a thin divider between non-empty
 * groups. Buttons are kept in gridButtons in insertion order, and the other methods use their
 * positions in that list to enable, dim or select them. Buttons tagged with specialTag are left
 * alone by the enabling methods. dismiss shrinks the view and then detaches it from its parent.
 */
package com.sollanor.fuport.core.camera.setting;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.common.utlis.AccessibilityHelper;
import com.sollanor.fuport.facade.R;
import com.sollanor.fuport.uimodule.view.SpringButton;
import com.lemon.faceu.plugin.camera.grid.GridConfig;
import com.lemon.faceu.plugin.camera.grid.GridOption;
import com.lemon.faceu.plugin.camera.grid.GridStringOption;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CameraRatioLayout extends RelativeLayout {
    MultiGridSelectCallback multiGridSelectCallback;
    private HorizontalScrollView horizontalScrollView;
    private boolean ratioLocked;
    /**
     * When true, the scroll view's touch listener returns false, so touches reach the scroll view.
     * When false, the listener consumes them.
     */
    boolean touchLocked;
    private int specialTag = 65671;
    /**
     * Indices follow the TreeMap's ascending key order and then each list's order. setUpClickAble,
     * setMultiGridClickAble and updateSelection all depend on these positions.
     */
    private List<SpringButton> gridButtons = new ArrayList<>(0);
    private List<ImageView> dividerViews = new ArrayList<>(0);
    public int mWidth = ScreenInfo.getDisplayMetrics().widthPixels;
    View.OnTouchListener blockingTouchListener = new View.OnTouchListener() {
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            return !CameraRatioLayout.this.touchLocked;
        }
    };
    public interface MultiGridSelectCallback {
        void onGridItemSelected(int key , int gridId);
    }

    public interface RemoveCallback {
    }

    public CameraRatioLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.horizontalScrollView = (HorizontalScrollView) this.findViewById(R.id.horizontal_scroll_view);
        // The view must be inflated first. Until this runs, horizontalScrollView is null and
        // populateGrid returns without doing anything.
        this.horizontalScrollView.setOnTouchListener(this.blockingTouchListener);
    }

    public void setRatioLock(boolean locked) {
        this.ratioLocked = locked;
    }

    /**
     * Every button is built with selectedId 1, so the option whose mId is 1 starts selected.
     */
    public final void setDataInitView(TreeMap<Integer, List<GridOption>> gridOptions) {
        populateGrid(gridOptions, 1, true);
    }


    /**
     * 设置网格按钮之间的间距
     * */
    private static int calculateMargin(TreeMap<Integer, List<GridOption>> gridOptions, int buttonWidth) {
        // Example: a 1080 px screen at 3x density, a 135 px button and two keys holding 2 and 3
        // options. Then m = 5 and i = 1, so (1080 - 120 - 675) / 6 / 2 = 47 / 2 = 23 px on each
        // side, using integer division. If the buttons are wider than the screen, the result is
        // negative.
        int m = 0;
        int i = gridOptions.size() - 1;
        Iterator<Map.Entry<Integer, List<GridOption>>> iterator = gridOptions.entrySet().iterator();
        while (iterator.hasNext()) {
            m += gridOptions.get(iterator.next().getKey()).size();
        }
        // Spreads the free width over m buttons plus i dividers. The last division by 2 is there
        // because each margin is applied on both sides.
        return (ScreenInfo.getDisplayMetrics().widthPixels - DisplayUtils.dpToPx(40.0F) - m * buttonWidth) / (i + m) / 2;
    }

    void populateGrid(TreeMap<Integer, List<GridOption>> gridOptions, int paramInt, boolean paramBoolean) {
        if ((gridOptions == null) || (gridOptions.isEmpty()) || (this.horizontalScrollView == null)) {
            return;
        }
        int margin = calculateMargin(gridOptions, DisplayUtils.dpToPx(45.0F));
        // Enables touch pass-through on the scroll view as soon as the buttons are built.
        this.touchLocked = true;
        LinearLayout container = (LinearLayout) findViewById(R.id.ll_gridcamera_mutilgrid);

        // This one LayoutParams object is shared by every divider, so each divider gets 1 px of
        // width and the same margins.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(1, DisplayUtils.dpToPx(26.0F));
        dividerParams.setMargins(margin, DisplayUtils.dpToPx(22.0F), margin, DisplayUtils.dpToPx(28.0F));
        Iterator<Map.Entry<Integer, List<GridOption>>> iterator = gridOptions.entrySet().iterator();
        while (iterator.hasNext()) {
            final Integer gridKey = iterator.next().getKey();
            List<GridOption> list = gridOptions.get(gridKey);
            // A divider is created and recorded for every key. It is only added to the layout when
            // its group has options and another key follows.
            ImageView divider = new ImageView(getContext());
            dividerViews.add(divider);

            if (list != null && !list.isEmpty()) {
                for (final GridOption gridOption : list) {
                    SpringButton gridButton = createGridButton(gridOption, 1);
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(45.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
                    buttonParams.setMargins(margin, 0, margin, 0);
                    container.addView(gridButton, buttonParams);
                    gridButton.setAlpha(1.0F);
                    gridButton.setClickable(true);
                    // Tagging the button with specialTag exempts it from setUpClickAble and
                    // setMultiGridClickAble. This tag replaces any tag that createGridButton set.
                    if (gridOption.enabled) {
                        gridButton.setTag(Integer.valueOf(this.specialTag));
                    }

                    gridButton.setOnClickListener(new OnClickListener() {
                        public final void onClick(View v)
                        {
                            // With no callback registered, a tap does nothing: no preference is
                            // written and the selection does not change.
                            if (CameraRatioLayout.this.multiGridSelectCallback != null) {
                                CameraRatioLayout.this.multiGridSelectCallback.onGridItemSelected(gridKey, gridOption.mId);

                                // Only mIds 1 to 4 are written to camera preference key 159.
                                boolean needRecorded = gridOption.mId == 1 || gridOption.mId == 3 || gridOption.mId == 4 || gridOption.mId == 2;
                                if (needRecorded) {
                                    Logger.i("MultiGridView", "needRecorded:" + gridOption.mId);
                                    SettingsStore.CameraPrefs.INSTANCE.setInt(159, gridOption.mId);
                                }
                                // Options with identical pressed and normal icons have no visible
                                // selected state, so the highlight is left as it is.
                                if (gridOption.pressedIconRes != gridOption.normalIconRes) {
                                    CameraRatioLayout.this.updateSelection(gridOption.mId);
                                }
                            }
                        }
                    });
                    gridButtons.add(gridButton);
                }
                if (iterator.hasNext()) {
                    divider.setBackgroundResource(com.sollanor.fuport.libcamera.R.color.black_tenth_percent);
                    container.addView(divider, dividerParams);
                }
            }
        }
    }

    /**
     * The cast throws ClassCastException if the option is not a GridStringOption. The same string
     * resource is used for both the label and the accessibility description.
     */
    private SpringButton createGridButton(GridOption gridOption, int selectedId) {
        GridStringOption stringOption = (GridStringOption) gridOption;
        SpringButton button = new SpringButton(getContext());
        button.setDescription(getResources().getString(stringOption.textRes));
        AccessibilityHelper.setContentDescription(button, getResources().getString(stringOption.textRes));
        StateListDrawable iconDrawable = new StateListDrawable();
        iconDrawable.addState(new int[]{16842913}, getResources().getDrawable(gridOption.pressedIconRes));
        iconDrawable.addState(new int[0], getResources().getDrawable(gridOption.normalIconRes));
        button.setIcon(iconDrawable);
        // A matching mId makes this the initial selection and tags the button with 65670.
        if (stringOption.mId == selectedId) {
            button.setSelected(true);
            button.setTag(Integer.valueOf(65670));
        } else {
            button.setSelected(false);
        }
        return button;
    }

    /**
     * Note that the parameter shadows the field and also writes to it, which changes the scroll
     * view's touch behaviour.
     */
    public void setUpClickAble(boolean touchLocked) {
        this.touchLocked = touchLocked;

        int buttonSize = this.gridButtons.size();
        for (int i = 0; i < buttonSize; i++) {
            SpringButton button = this.gridButtons.get(i);
            if ((button.getTag() == null) || (!(button.getTag() instanceof Integer)) || (((Integer) button.getTag()).intValue() != this.specialTag)) {
                boolean newStatus;
                if (touchLocked) {
                    // With touchLocked true and ratioLocked set, the first five buttons (indices 0
                    // to 4) are dimmed to 0.3 alpha and made unclickable. With touchLocked false,
                    // every untagged button is disabled.
                    newStatus = !(this.ratioLocked && i <= 4);
                } else {
                    newStatus = touchLocked;
                }

                button.setAlpha(newStatus ? 1.0F : 0.3F);
                button.setClickable(newStatus);
            }
        }
    }

    public void setMultiGridClickAble(boolean touchable) {
        // Starts at index 5, so it only affects buttons past the first five.
        for (int i = 5; i < this.gridButtons.size(); i++) {
            if ((this.gridButtons.get(i).getTag() == null) || (!(this.gridButtons.get(i).getTag() instanceof Integer)) || (((Integer) this.gridButtons.get(i).getTag()).intValue() != this.specialTag)) {
                // Index 5 is also turned off when ratioLocked is set. Indices above 5 just follow
                // touchable.
                boolean newStatus = touchable && (i > 5 || !ratioLocked);


                this.gridButtons.get(i).setAlpha(newStatus ? 1.0F : 0.3F);
                this.gridButtons.get(i).setClickable(newStatus);
            }
        }
    }

    public final void updateSelection(int gridStyle) {
        final boolean legacyDevice = GridConfig.isLegacyDevice();
        for (int i = 0; i < this.gridButtons.size(); i++) {
            // On non-legacy devices, positions from 2 upward are shifted by one: style 4 selects
            // index 3. Indices 0 and 1, and every index on legacy devices, must equal the style
            // exactly, so on a legacy device style 4 selects index 4.
            boolean needSelected = i > 1 && !legacyDevice ? i + 1 == gridStyle : i == gridStyle;
            if (needSelected) {
                this.gridButtons.get(i).setSelected(true);
            } else {
                this.gridButtons.get(i).setSelected(false);
            }
        }
    }

    public void setPositionLayoutParams(RelativeLayout.LayoutParams params) {
        if (params != null) {
            setLayoutParams(params);
        }
    }

    public void setMultiGridSelectCallback(MultiGridSelectCallback multiGridSelectCallback) {
        this.multiGridSelectCallback = multiGridSelectCallback;
    }

    public final void dismiss(boolean needAnim, RemoveCallback cb) {
        clearAnimation();
        if (needAnim) {
            AnimatorSet animator = new AnimatorSet();
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(this, "scaleX", 1.0F, 0.0F);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(this, "scaleY", 1.0F, 0.0F);
            // Over 150 ms the view shrinks to zero on both axes while alpha fades only to 0.6, so
            // it has disappeared because of the scale.
            ObjectAnimator scaleAlphaAnim = ObjectAnimator.ofFloat(this, "alpha", 1.0F, 0.6F);
            animator.setDuration(150L);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.play(scaleXAnim).with(scaleYAnim).with(scaleAlphaAnim);
            animator.addListener(new Animator.AnimatorListener() {
                // A cancelled animation does not remove the view. Removal only happens in
                // onAnimationEnd.
                public final void onAnimationCancel(Animator animation) {
                }

                public final void onAnimationEnd(Animator animation) {
                    CameraRatioLayout.this.removeFromParent();
                }

                public final void onAnimationRepeat(Animator animation) {
                }

                public final void onAnimationStart(Animator animation) {
                }
            });
            animator.start();
        }else {
            removeFromParent();
        }
    }
    /**
     * The parent is cast to ViewGroup. If the view has no parent, nothing happens.
     */
    final void removeFromParent() {
        ViewGroup vg = (ViewGroup) getParent();
        if (vg != null) {
            vg.removeView(this);
        }
    }
}
