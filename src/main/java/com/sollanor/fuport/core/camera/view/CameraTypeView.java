/*
 * Shows a horizontally scrolling strip of camera mode labels and turns the strip's scroll position
 * into a selected mode. A RecyclerView holds the labels between two blank spacer entries. On
 * finger lift, its touch listener rounds the accumulated scroll offset to the nearest label.
 * selectPosition then scrolls by the remaining distance and reports the new type to a
 * CameraTypeListener. currentPosition, defaultSelection and scrollOffset are shared by the touch,
 * scroll and selection code, and all of them assume a fixed itemWidth step per label. Label colors
 * come from the current type and the light-theme flags, and the story label can cycle through
 * seven colors while its tip is shown.
 */
package com.sollanor.fuport.core.camera.view;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.common.utlis.AccessibilityHelper;
import com.sollanor.fuport.facade.R;
import com.lm.components.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraTypeView extends RelativeLayout {

    /**
     * The seven stops of the color cycle on the story label. The animator blends from each one to
     * the next, and from the last back to the first.
     */
    public static final int colorPink = Color.parseColor("#ff5a84");
    public static final int colorLightCyan = Color.parseColor("#60D3E4");
    public static final int colorAqua = Color.parseColor("#6BFCF9");
    public static final int colorBlue = Color.parseColor("#00ABDD");
    public static final int colorSkyMist = Color.parseColor("#8CD2DC");
    public static final int colorIceCyan = Color.parseColor("#74F0FF");
    public static final int colorTurquoise = Color.parseColor("#7CE6F8");

    /**
     * Maps type codes to short labels. The static block below adds entries only for types 0, 1, 3
     * and 4.
     */
    public static Map<Integer, String> typeNames = new HashMap<>();

    /**
     * Width of a regular label, and the step size used by every snap and scroll calculation in
     * this view. It is converted to pixels once, when the class loads.
     */
    public static int itemWidth = DisplayUtils.dpToPx(49.5f);
    /**
     * Narrower width used only by the story label and for sizing the start spacer.
     */
    public static int narrowItemWidth = DisplayUtils.dpToPx(46.5f);

    static {
        typeNames.put(0, "pic");
        typeNames.put(3, "video");
        typeNames.put(1, "gif");
        typeNames.put(4, "story");
    }

    Context mContext;
    RecyclerView recyclerView;
    /**
     * Main-thread handler that the touch listener uses to defer a selection until the lift event
     * has been handled.
     */
    Handler mUiHandler;
    public CameraTypeAdapter adapter;
    LinearLayoutManager layoutManager;
    RelativeLayout.LayoutParams itemLayoutParams;
    RelativeLayout.LayoutParams storeLayoutParams;
    /**
     * Each spacer is half the screen minus half a label wide, so the first and last real labels
     * can be scrolled to the screen's center.
     */
    public RelativeLayout.LayoutParams endSpacerParams;
    public RelativeLayout.LayoutParams startSpacerParams;

    /**
     * Entries in display order. initItems always puts the blank spacers at index 0 and at the last
     * index, and onBindViewHolder relies on that.
     */
    List<CameraTypeItem> cameraTypeItems = new ArrayList<>(6);
    // 0 shot, 1 motion emoji, 3 video, 4 story template
    int cameraType = 0;
    /**
     * The type that was active before the last change reported by selectPosition.
     */
    int preCameraType = 0;
    /**
     * Snaps the strip on finger lift. scrollOffset is measured from the default label, so rounding
     * offset / itemWidth to the nearest whole step gives how many labels to move from
     * defaultSelection, up to three either way. For example, with itemWidth 150, an offset of -200
     * falls in [-225, -75) and selects defaultSelection - 1, while 400 falls in (375, 525] and
     * selects defaultSelection + 3. Offsets beyond three and a half steps match no branch, so
     * nothing is posted.
     */
    OnTouchListener touchListener = new OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While touch is disabled, the event is consumed so the RecyclerView cannot scroll.
            if (!touchEnabled) {
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (scrollOffset < -1 * itemWidth * 0.5f && scrollOffset >= -1 * itemWidth * 1.5f) {
                    // Posted rather than called directly, so the selection runs after the
                    // RecyclerView has processed the lift.
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            selectPosition(defaultSelection - 1);
                        }
                    });
                } else if (scrollOffset < -1 * itemWidth * 1.5f && scrollOffset >= -1 * itemWidth * 2.5f) {
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            selectPosition(defaultSelection - 2);
                        }
                    });
                } else if (scrollOffset < -1 * itemWidth * 2.5f && scrollOffset >= -1 * itemWidth * 3.5f) {
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            selectPosition(defaultSelection - 3);
                        }
                    });
                } else if (scrollOffset <= itemWidth * 0.5f && scrollOffset >= -1 * itemWidth * 0.5f) {
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            selectPosition(defaultSelection);
                        }
                    });
                } else if (scrollOffset > itemWidth * 0.5f && scrollOffset <= itemWidth * 1.5f) {
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            selectPosition(defaultSelection + 1);
                        }
                    });
                } else if (scrollOffset > itemWidth * 1.5f && scrollOffset <= itemWidth * 2.5f) {
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            selectPosition(defaultSelection + 2);
                        }
                    });
                } else if (scrollOffset > itemWidth * 2.5f && scrollOffset <= itemWidth * 3.5f) {
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            selectPosition(defaultSelection + 3);
                        }
                    });
                }
            }
            // Returning false lets the RecyclerView still handle every event, including the lift
            // itself.
            return false;
        }
    };


    /**
     * Keeps the running horizontal scroll distance and copies the scroll state into touchEnabled.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        private int scrollState;

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // scrollOffset is the running sum of every dx reported since construction, and all
            // snap distances are derived from it.
            scrollOffset = scrollOffset + dx;
            // When idle, if the view's scrollX differs from the offset expected for
            // currentPosition, this scrolls by the gap between that expected offset and
            // scrollOffset.
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                if (CameraTypeView.this.recyclerView.getScrollX() != (currentPosition - defaultSelection) * itemWidth) {
                    int computeScrollOffsetX = (currentPosition - defaultSelection) * itemWidth;
                    int s = computeScrollOffsetX - scrollOffset;
                    CameraTypeView.this.recyclerView.smoothScrollBy(s, 0);
                }
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Touch is blocked only while settling, so a tap during a snap or fling is swallowed.
            // Any other state change turns touch back on, replacing a value set through
            // setTouchAble.
            touchEnabled = newState != RecyclerView.SCROLL_STATE_SETTLING;
            scrollState = newState;
        }
    };
    /**
     * initItems overwrites this with the index of the initial type before the first scroll.
     */
    int currentPosition = 3;
    int scrollOffset = 0;
    int shotColor;
    int motionColor;
    int videoColor;
    int storyColor;
    int typeTwoColor;
    /**
     * Index of the label that is centered when scrollOffset is zero; every scroll distance is
     * measured from it.
     */
    public int defaultSelection;
    /**
     * Top margin applied to every real label on bind. setTextMarginTop changes it and rebinds.
     */
    int textMarginTop = DisplayUtils.dpToPx(14.0f);
    boolean touchEnabled = true;
    /**
     * Set when a story color cycle starts. The animator's update listener stops itself once this
     * turns false.
     */
    public boolean isAnimating;

    public CameraTypeView(Context context) {
        super(context);
        init(context);
    }

    public CameraTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Receives type changes from selectPosition only. While it is null, selectPosition leaves
     * cameraType unchanged.
     */
    CameraTypeListener cameraTypeListener;

    public void setChooseCameraTypeLsn(CameraTypeListener cameraTypeListener) {
        this.cameraTypeListener = cameraTypeListener;
    }

    /**
     * Order matters here. The adapter and all layout params must exist before initItems, which
     * reads the spacer params and the color fields that updateTextColors has just set.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context) {
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.layout_camera_type, this);
        shadowColor = ContextCompat.getColor(mContext, R.color.black_twenty_percent);
        clearShadowColor = ContextCompat.getColor(mContext, R.color.transparent);
        recyclerView = findViewById(R.id.rv_layout_camera_type);
        mUiHandler = new Handler(Looper.getMainLooper());
        adapter = new CameraTypeAdapter(mContext);
        layoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnTouchListener(touchListener);
        recyclerView.addOnScrollListener(scrollListener);
        itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        storeLayoutParams = new RelativeLayout.LayoutParams(narrowItemWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        endSpacerParams = new RelativeLayout.LayoutParams((ScreenInfo.getDisplayMetrics().widthPixels - itemWidth) / 2, RelativeLayout.LayoutParams.MATCH_PARENT);
        startSpacerParams = new RelativeLayout.LayoutParams((ScreenInfo.getDisplayMetrics().widthPixels - narrowItemWidth) / 2, RelativeLayout.LayoutParams.MATCH_PARENT);
        updateTextColors();
        initItems();
        // Places the label at currentPosition with its left edge half a screen minus half a label
        // from the left, which centers a regular-width label.
        layoutManager.scrollToPositionWithOffset(currentPosition, (ScreenInfo.getDisplayMetrics().widthPixels - itemWidth) / 2);

    }

    private boolean followShotEnabled;
    int clearShadowColor;
    int shadowColor;
    /**
     * Shows the story tip when the stored flag is 1, which is also the default when nothing is
     * stored, then rebinds so the story label picks up the change.
     */
    public final void refreshStoryTip() {
        storyTipVisible =  SettingsStore.CameraPrefs.INSTANCE.getInt("sys_first_enter_story_template", 1) == 1;
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }


    public void setTextMarginTop(int marginTop) {
        this.textMarginTop = marginTop;
        adapter.notifyDataSetChanged();
    }

    /**
     * Turning this off stops any running color cycle; turning it on starts nothing by itself.
     */
    public void setFollowShotEnable(boolean enable) {
        this.followShotEnabled = enable;
        if (!followShotEnabled) {
            stopColorAnimation();
        }
    }

    /**
     * Clearing isAnimating also makes a still-running animator remove its listener on its next
     * frame, before the rebind redraws the labels.
     */
    public final void stopColorAnimation() {
        isAnimating = false;
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * When false, taps on labels are ignored; dragging and snapping through the touch listener are
     * not affected.
     */
    boolean switchAble = true;

    public void setSwitchAble(boolean enable) {
        this.switchAble = enable;
    }

    /**
     * Only moves the reference point for the scroll math; it neither scrolls nor resets
     * scrollOffset.
     */
    public void setDefaultSelection(int selection) {
        this.defaultSelection = selection;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    boolean storyTipVisible = false;

    /**
     * Sets currentPosition at once, but defers the scroll and the type change to a main-thread
     * post. The scroll covers the remaining distance: with defaultSelection 2, currentPosition 3,
     * itemWidth 150 and scrollOffset 40, it scrolls by 150 - 40 = 110. Positions at or past the
     * list size are ignored.
     */
    public final void selectPosition(final int position) {
        if (position >= cameraTypeItems.size()) {
            return;
        }
        currentPosition = position;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Reads currentPosition when the post runs, so a later call made before then
                // decides where the strip scrolls.
                int s = (currentPosition - defaultSelection) * itemWidth - scrollOffset;
                CameraTypeView.this.recyclerView.smoothScrollBy(s, 0);
                int type = cameraTypeItems.get(position).type;
                // Only a real change with a listener set updates preCameraType and cameraType and
                // sends a notification. Label colors are not recomputed here.
                if (CameraTypeView.this.cameraType != type && CameraTypeView.this.cameraTypeListener != null) {
                    preCameraType = CameraTypeView.this.cameraType;
                    CameraTypeView.this.cameraType = type;
                    CameraTypeView.this.cameraTypeListener.onCameraTypeChanged(CameraTypeView.this.cameraType, preCameraType);
                }
            }
        });


    }

    /**
     * The scroll listener can override this on the next scroll state change.
     */
    public void setTouchAble(boolean enable) {
        this.touchEnabled = enable;
    }

    /**
     * Selects the first item with the given type. It does nothing when that type is already
     * current, or when no item has it, such as the story type when the template feature is off.
     */
    public final void selectType(int type) {
        if (type == cameraType) {
            return;
        }
        for (int i = 0; i < cameraTypeItems.size(); i++) {
            if (cameraTypeItems.get(i).type == type) {
                selectPosition(i);
                return;
            }
        }
    }

    public int getCameraType() {
        return cameraType;
    }

    public int getPreCameraType() {
        return preCameraType;
    }

    ValueAnimator colorAnimator;



    /**
     * Gives the active type a strong color and dimmer greys to the other types. The strong color
     * is mostly white on a light theme and black otherwise. It then copies the colors onto the
     * items by type and rebinds. Spacers keep color 0, and an unmatched cameraType leaves the
     * previous colors in place. It runs from init, from both light-theme setters, and from
     * scrollToShot through setLightBackground; a selection alone does not run it.
     */
    private void updateTextColors() {
        int white = R.color.white;
        int black = R.color.common_black;
        int grey = R.color.common_black_sixty_percent;
        int lightGrey = R.color.white_eighty_percent;
        if (cameraType == 0) {
            shotColor = ContextCompat.getColor(mContext, isLightTheme() ? white : black);
            motionColor = ContextCompat.getColor(mContext, isLightTheme() ? lightGrey : grey);
            videoColor = ContextCompat.getColor(mContext, isLightTheme() ? lightGrey : grey);
            typeTwoColor = ContextCompat.getColor(mContext, isLightTheme() ? lightGrey : grey);
            storyColor = ContextCompat.getColor(mContext, isLightTheme() ? lightGrey : grey);
        } else if (cameraType == 1) {
            shotColor = ContextCompat.getColor(mContext, isLightTheme() ? lightGrey : grey);
            motionColor = ContextCompat.getColor(mContext, isLightTheme() ? lightGrey : black);
            videoColor = ContextCompat.getColor(mContext, isLightTheme() ? lightGrey : grey);
            typeTwoColor = ContextCompat.getColor(mContext, isLightTheme() ? lightGrey : grey);
            storyColor = ContextCompat.getColor(mContext, isLightTheme() ? lightGrey : grey);
        } else if (cameraType == 3) {
            shotColor = ContextCompat.getColor(mContext, isLightTheme() ? lightGrey : grey);
            motionColor = ContextCompat.getColor(mContext, isLightTheme() ? lightGrey : grey);
            videoColor = ContextCompat.getColor(mContext, isLightTheme() ? white : black);
            typeTwoColor = ContextCompat.getColor(mContext, isLightTheme() ? lightGrey : grey);
            storyColor = ContextCompat.getColor(mContext, isLightTheme() ? lightGrey : grey);
        } else if (cameraType == 2) {
            shotColor = ContextCompat.getColor(mContext, isLightTheme() ? lightGrey : grey);
            motionColor = ContextCompat.getColor(mContext, isLightTheme() ? lightGrey : grey);
            videoColor = ContextCompat.getColor(mContext, isLightTheme() ? lightGrey : grey);
            typeTwoColor = ContextCompat.getColor(mContext, isLightTheme() ? white : black);
            storyColor = ContextCompat.getColor(mContext, isLightTheme() ? lightGrey : grey);
        } else if (cameraType == 4) {
            shotColor = ContextCompat.getColor(mContext, isLightTheme() ? lightGrey : grey);
            motionColor = ContextCompat.getColor(mContext, isLightTheme() ? lightGrey : grey);
            videoColor = ContextCompat.getColor(mContext, isLightTheme() ? lightGrey : grey);
            typeTwoColor = ContextCompat.getColor(mContext, isLightTheme() ? white : grey);
            storyColor = ContextCompat.getColor(mContext, isLightTheme() ? white : black);
        }
        // Items of type 2 would take typeTwoColor, but the list built by initItems has none.
        for (CameraTypeItem item : cameraTypeItems) {
            if (item.type == 2) {
                item.color = typeTwoColor;
            } else if (item.type == 0) {
                item.color = shotColor;
            } else if (item.type == 3) {
                item.color = videoColor;
            } else if (item.type == 1) {
                item.color = motionColor;
            } else if (item.type == 4) {
                item.color = storyColor;
            }

        }
        if (CameraTypeView.this.adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    boolean lightBackground = true;
    boolean lightOverlay = false;

    /**
     * Either flag makes the theme light, and that choice drives both the text colors and the text
     * shadow.
     */
    final boolean isLightTheme() {
        return lightBackground || lightOverlay;
    }

    /**
     * Recomputes label colors, and on rebind the shadows, for the new background.
     */
    public final void setLightBackground(boolean lightBackground) {
        this.lightBackground = lightBackground;
        updateTextColors();
        if (CameraTypeView.this.adapter != null) {
            CameraTypeView.this.adapter.notifyDataSetChanged();
        }
    }

    public final void setLightOverlay(boolean lightOverlay) {
        this.lightOverlay = lightOverlay;
        updateTextColors();
        if (CameraTypeView.this.adapter != null) {
            CameraTypeView.this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * With the template flag at 1 or unset, builds the list as spacer, story, shot, video, motion,
     * spacer. Otherwise the order is spacer, video, shot, motion, spacer. Both orders put shot at
     * index 2, so with the initial type 0 the loop sets currentPosition and defaultSelection to 2.
     */
    private void initItems() {
        refreshStoryTip();
        // Clears isAnimating and cancels any color cycle before the items are rebuilt.
        setFollowShotEnable(false);

        CameraTypeItem storeItem = new CameraTypeItem(4, mContext.getString(R.string.str_store_template), storyColor, storeLayoutParams);
        CameraTypeItem videoItem = new CameraTypeItem(3, mContext.getString(R.string.str_video), videoColor, itemLayoutParams);
        CameraTypeItem shotItem = new CameraTypeItem(0, mContext.getString(R.string.str_shot), shotColor, itemLayoutParams);
        CameraTypeItem motionItem = new CameraTypeItem(1, mContext.getString(R.string.str_motion_emoji), motionColor, itemLayoutParams);

        // Spacers carry type -1, so no type search ever lands on them.
        CameraTypeItem startSpacer = new CameraTypeItem(-1, "", 0, startSpacerParams);
        CameraTypeItem endSpacer = new CameraTypeItem(-1, "", 0, endSpacerParams);
        cameraTypeItems.clear();
        cameraTypeItems.add(startSpacer);
        boolean isStoryTemplateEnabled = SettingsStore.CameraPrefs.INSTANCE.getInt("sys_story_template_func_enable", 1) == 1;
        if (isStoryTemplateEnabled) {
            cameraTypeItems.add(storeItem);
            cameraTypeItems.add(shotItem);
            cameraTypeItems.add(videoItem);
        } else {
            cameraTypeItems.add(videoItem);
            cameraTypeItems.add(shotItem);
        }
        cameraTypeItems.add(motionItem);
        cameraTypeItems.add(endSpacer);
        for (int i = 0; i < cameraTypeItems.size(); i++) {
            if (cameraTypeItems.get(i).type == cameraType) {
                currentPosition = i;
                defaultSelection = currentPosition;
                break;
            }
        }
    }

    /**
     * 滑动到拍照模式
     */
    public final void scrollToShot() {
        // Finds the shot label; if there were none, currentPosition would keep its old value.
        for (int i = 0; i < cameraTypeItems.size(); i++) {
            if (cameraTypeItems.get(i).type == 0) {
                currentPosition = i;
                break;
            }
        }
        // Sets cameraType directly instead of going through selectPosition, so the listener is not
        // told and preCameraType keeps its old value. Switching to a dark background then
        // recomputes colors with the new type active.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int s = (currentPosition - defaultSelection) * itemWidth - scrollOffset;
                CameraTypeView.this.recyclerView.smoothScrollBy(s, 0);
                CameraTypeView.this.cameraType = cameraTypeItems.get(currentPosition).type;
                setLightBackground(false);
            }
        });


    }

    /**
     * Binds the shared item list. Every view type inflates the same layout, and the bind step
     * decides between spacer and label by position.
     */
    public final class CameraTypeAdapter extends RecyclerView.Adapter {

        Context context;
        LayoutInflater inflater;

        CameraTypeAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return cameraTypeItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            return cameraTypeItems.get(position).type;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(com.sollanor.fuport.common.R.layout.camera_type_item_layout, parent, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            final ItemViewHolder viewHolder = (ItemViewHolder) holder;
            // The first and last positions are spacers: text is cleared, the click listener
            // removed and the width taken from the spacer params, because a recycled holder may
            // have shown a label.
            if (position == 0 || position == getItemCount() - 1) {
                viewHolder.tipView.setVisibility(View.GONE);
                viewHolder.titleView.setText("");
                viewHolder.titleView.setOnClickListener(null);
                viewHolder.titleView.setLayoutParams(position == 0 ? startSpacerParams : endSpacerParams);
            } else {
                final CameraTypeItem item = cameraTypeItems.get(position);
                AccessibilityHelper.setContentDescription(viewHolder.titleView, item.title);

                viewHolder.titleView.setText(item.title);
                viewHolder.tipView.setVisibility(GONE);
                viewHolder.titleView.setTextColor(item.color);

                // Only the story item can show the tip and the color cycle. Each bind while the
                // tip is visible cancels the previous animator and starts a new one.
                if (item.type == 4) {
                    // Only the story label can show the tip, and the color cycle runs only while
                    // the tip is visible.
                    viewHolder.tipView.setVisibility(storyTipVisible ? VISIBLE : GONE);
                    if (storyTipVisible) {
                        isAnimating = true;
                        final ArgbEvaluator evaluator = new ArgbEvaluator();
                        // Cancels the previous cycle so that repeated rebinds do not stack
                        // animators.
                        if (colorAnimator != null) {
                            colorAnimator.cancel();
                        }
                        // One full pass through all seven colors takes 3000 ms, and it restarts
                        // from 0 until cancelled.
                        colorAnimator = ValueAnimator.ofFloat(0f, 1f);
                        colorAnimator.setRepeatCount(ValueAnimator.INFINITE);//无限重复
                        colorAnimator.setRepeatMode(ValueAnimator.RESTART);//每次动画开始时从0开始
                        colorAnimator.setDuration(3000);
                        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // Checked on every frame, so clearing isAnimating stops the cycle
                                // without any reference to this listener.
                                if (!isAnimating) {
                                    animation.removeUpdateListener(this);
                                    animation.cancel();
                                } else {
                                    // blend through the seven colors, one step per seventh of the cycle
                                    float fraction = animation.getAnimatedFraction();//0-1
                                    // Each seventh of the cycle blends two neighbouring colors;
                                    // subtracting the segment start and multiplying by 7 maps it
                                    // to 0..1. For fraction 0.2, the second branch gives (0.2 -
                                    // 0.142857) * 7 = 0.4, so the text is 40% of the way from
                                    // light cyan to aqua.
                                    if (fraction <= 0.14285715f) {
                                        viewHolder.titleView.setTextColor((Integer) evaluator.evaluate(fraction * 7f, colorPink, colorLightCyan));
                                    } else if (fraction <= 0.2857143f) {
                                        viewHolder.titleView.setTextColor((Integer) evaluator.evaluate((fraction - 0.14285715f) * 7f, colorLightCyan, colorAqua));
                                    } else if (fraction <= 0.42857146f) {
                                        viewHolder.titleView.setTextColor((Integer) evaluator.evaluate((fraction - 0.2857143f) * 7f, colorAqua, colorBlue));
                                    } else if (fraction <= 0.5714286f) {
                                        viewHolder.titleView.setTextColor((Integer) evaluator.evaluate((fraction - 0.42857146f) * 7f, colorBlue, colorSkyMist));
                                    } else if (fraction <= 0.71428573f) {
                                        viewHolder.titleView.setTextColor((Integer) evaluator.evaluate((fraction - 0.5714286f) * 7f, colorSkyMist, colorIceCyan));
                                    } else if (fraction <= 0.8571429f) {
                                        viewHolder.titleView.setTextColor((Integer) evaluator.evaluate((fraction - 0.71428573f) * 7f, colorIceCyan, colorTurquoise));
                                    } else if (fraction <= 1f) {
                                        // The last segment blends back to pink, so the restart at
                                        // fraction 0 has no jump.
                                        viewHolder.titleView.setTextColor((Integer) evaluator.evaluate((fraction - 0.8571429f) * 7f, colorTurquoise, colorPink));
                                    }
                                }
                            }
                        });
                        colorAnimator.start();
                    } else {
                        viewHolder.titleView.setTextColor(CameraTypeView.this.getResources().getColor(R.color.white));
                    }

                    // Sets the static color right after starting; while the cycle runs, its frame
                    // updates replace it.
                    viewHolder.titleView.setTextColor(item.color);
                } else {
                    viewHolder.titleView.setTextColor(item.color);
                }
                // Changes the title's existing params in place. The width comes from the item, so
                // the story label is narrower than the others.
                MarginLayoutParams lp = (MarginLayoutParams) viewHolder.titleView.getLayoutParams();
                lp.topMargin = textMarginTop;
                lp.width = item.itemLayoutParams.width;
                viewHolder.titleView.setLayoutParams(lp);
                // Captures the bound position. Taps are ignored while switching or touch is
                // disabled, and tapping the current label does nothing.
                viewHolder.titleView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!switchAble || !touchEnabled) {
                            return;
                        }
                        if (currentPosition != position) {
                            selectPosition(position);
                        }
                    }
                });
            }

            // Runs for spacers too; the shadow is visible only on a light theme.
            viewHolder.titleView.setShadowLayer(/*radius*/DisplayUtils.dpToPx(5f),
                    0f, 0f, isLightTheme() ? shadowColor : clearShadowColor);


        }

        /**
         * Holds the label text and the story tip icon of one entry.
         */
        final class ItemViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            ImageView tipView;

            ItemViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.camera_mode_tv);
                tipView = itemView.findViewById(R.id.camera_mode_tips_iv);


            }
        }

    }

    /**
     * Stops the color cycle so it no longer updates a detached label.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        super.onDetachedFromWindow();

    }

    /**
     * One strip entry. Type -1 marks a spacer, and updateTextColors rewrites the color.
     */
    final class CameraTypeItem {
        int type;
        String title;
        RelativeLayout.LayoutParams itemLayoutParams;
        int position;
        int color;

        CameraTypeItem(int type, String title, int color, RelativeLayout.LayoutParams itemLayoutParams) {
            this.type = type;
            this.title = title;
            this.color = color;
            this.itemLayoutParams = itemLayoutParams;
        }

        @Override
        public final String toString() {
            return "CameraTypeData{" +
                    "type=" + type +
                    ", title='" + title + '\'' +
                    ", layoutParams=" + itemLayoutParams +
                    ", position=" + position +
                    ", color=" + color +
                    '}';
        }

    }

    /**
     * Called on the main thread with the new type and the type it replaced.
     */
    public interface CameraTypeListener {
        void onCameraTypeChanged(int cameraType, int preCameraType);
    }

}
