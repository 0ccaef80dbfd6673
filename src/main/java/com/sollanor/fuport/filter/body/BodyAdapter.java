/*
 * Shows a fixed list of nine body-shaping options as selectable icon rows and turns a tap into a
 * body-type choice. Each row's label and icon come from the static ITEMS list by position, while
 * the single FilterInfo in filterInfos[0] is used for every row. A touch dims the row, and on
 * release the row's ItemClickListener maps the position through BeautyIdMapper to a body type,
 * stores it in FilterDataCenter, tells the AdapterCallback and rebinds every row. mCurrentPosition
 * is read by the touch handler, the click handler and binding to decide the highlighted row, and
 * the disabled flag greys every row and routes taps to onDisabledClick.
 */
package com.sollanor.fuport.filter.body;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.events.FilterUseEvent;
import com.sollanor.fuport.common.events.HideSettingContentEvent;
import com.sollanor.fuport.common.events.HideSettingRatioEvent;
import com.sollanor.fuport.common.utlis.AccessibilityHelper;
import com.sollanor.fuport.filter.data.BeautyIdMapper;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.data.FilterLoadManager;
import com.sollanor.fuport.filter.report.FilterReport;
import com.sollanor.fuport.filter.view.OnTouchRelativeLayout;
import com.sollanor.fuport.libfilter.R;
import com.sollanor.fuport.uimodule.view.TwoFaceIcon;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.thread.event.EventBus;
import com.lm.components.utils.DeviceUtils;
import com.lm.components.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public final class BodyAdapter extends RecyclerView.Adapter {
    private static final List<BodyItem> ITEMS = new ArrayList<>();
    /**
     * Position of the highlighted row, 0 at start; here only a click on a different enabled row
     * changes it, and being public it can also be set from outside before a rebind.
     */
    public int mCurrentPosition = 0;
    private final Context mContext;
    AdapterCallback callback;
    final BeautyIdMapper dataProvider;
    private boolean disabled = false;
    /**
     * Starts empty: binding logs and returns early until a caller assigns at least one element,
     * and only element 0 is ever read.
     */
    public FilterInfo[] filterInfos = new FilterInfo[0];
    private int normalColor;
    private int selectedColor;
    /**
     * Read once at construction; when true, text and icon tints use white instead of normalColor
     * and the first row's divider is tinted white.
     */
    boolean useDarkTheme = GlobalConfig.isIdle();

    /**
     * getSpace supplies the pixel offset used to lay out the first row; onItemSelected receives
     * the row position, the mapped body type and the row's label.
     */
    public interface AdapterCallback {
        int getSpace();

        void onDisabledClick();

        void onItemSelected(int position, int bodyType, String name);
    }

    final class ItemClickListener implements View.OnClickListener {
        int position;
        ItemViewHolder holder;
        String name;

        ItemClickListener(ItemViewHolder holder, int position, String name) {
            this.position = position;
            this.holder = holder;
            this.name = name;
        }

        /**
         * Runs on every release over a row, enabled or not. It first hides the setting panels and
         * may queue the filter download, then stops at onDisabledClick for a disabled row, and
         * does the rest only when the row differs from the current selection.
         */
        public final void onClick(View view) {
            EventBus.INSTANCE.dispatch(new HideSettingContentEvent());
            EventBus.INSTANCE.dispatch(new HideSettingRatioEvent());
            FilterInfo filterInfo = BodyAdapter.this.filterInfos[0];
            int downloadStatus = filterInfo.getDownloadStatus();
            // For these download states the filter is handed to the high-priority load task again
            // on each tap, before the clickable check.
            if (downloadStatus == 0 || downloadStatus == 4 || downloadStatus == 5 || downloadStatus == 2) {
                filterInfo.setDownloadStatus(downloadStatus);
                FilterLoadManager.InstanceHolder.INSTANCE.postHighLevelTask(filterInfo);
            }
            if (!this.holder.clickable) {
                BodyAdapter.this.callback.onDisabledClick();
                return;
            }
            // mCurrentPosition and the body type are updated before the callback and
            // notifyDataSetChanged, so the rebind highlights the new row; the report then receives
            // filterInfo after its display name is set to this row's label.
            if (BodyAdapter.this.mCurrentPosition != this.position) {
                BodyAdapter.this.mCurrentPosition = this.position;
                int index = BodyAdapter.this.dataProvider.getIndex(this.position);
                FilterDataCenter.getInstance().setBodyType(index);
                BodyAdapter.this.callback.onItemSelected(this.position, index, this.name);
                BodyAdapter.this.notifyDataSetChanged();
                filterInfo.setDisplayName(this.name);
                FilterReport.reportFilterItemClick(filterInfo);
                long resourceId = filterInfo.getResourceId();
                String name = filterInfo.getName();
                // The event carries the filter's resource id and name rather than the row label,
                // so every row sends the same filter identity.
                FilterUseEvent filterUseEvent = new FilterUseEvent();
                filterUseEvent.filterType = (int) resourceId;
                filterUseEvent.filterName = name;
                EventBus.INSTANCE.dispatch(filterUseEvent);
            }
        }
    }

    final class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set on each bind from the adapter's disabled flag; while false the touch handler ignores
         * events and onClick goes to onDisabledClick.
         */
        boolean clickable = true;

        private OnTouchRelativeLayout touchLayout;

        /**
         * Called by the touch handler on ACTION_UP, not through setOnClickListener; it is only
         * assigned once a bind gets past the empty filterInfos check.
         */
        View.OnClickListener clickListener;

        /**
         * Position from the last bind, compared with mCurrentPosition to decide whether a press
         * dims this row.
         */
        int position;

        TwoFaceIcon iconView;

        TextView nameView;

        RelativeLayout contentLayout;

        ImageView editingTipView;

        ImageView dividerView;

        public ItemViewHolder(View view) {
            super(view);
            this.touchLayout = (OnTouchRelativeLayout) view.findViewById(R.id.rl_body_item);
            this.contentLayout = (RelativeLayout) view.findViewById(R.id.rl_body_item_content);
            this.iconView = (TwoFaceIcon) view.findViewById(R.id.iv_body_item_icon);
            this.nameView = (TextView) view.findViewById(R.id.tv_body_item_name);
            this.editingTipView = (ImageView) view.findViewById(R.id.iv_editing_tip);
            this.dividerView = (ImageView) view.findViewById(R.id.v_body_divider);
            // The listener below returns false for every event, so the layout's own touch handling
            // still runs after it.
            this.touchLayout.setClickable(true);
            this.touchLayout.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint({"ClickableViewAccessibility"})
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    if (!ItemViewHolder.this.clickable) {
                        return false;
                    }
                    // Only rows that are not selected dim to 0.5 while pressed, and UP and CANCEL
                    // restore them.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (ItemViewHolder.this.position != BodyAdapter.this.mCurrentPosition) {
                                ItemViewHolder.this.iconView.setAlpha(0.5f);
                                ItemViewHolder.this.nameView.setAlpha(0.5f);
                                return false;
                            }
                            return false;
                        case MotionEvent.ACTION_UP:
                            if (ItemViewHolder.this.position != BodyAdapter.this.mCurrentPosition) {
                                ItemViewHolder.this.iconView.setAlpha(1.0f);
                                ItemViewHolder.this.nameView.setAlpha(1.0f);
                            }
                            // No bounds check is made on release, so any press that ends in UP
                            // rather than CANCEL counts as a click.
                            if (ItemViewHolder.this.clickListener != null) {
                                ItemViewHolder.this.clickListener.onClick(view);
                                return false;
                            }
                            return false;
                        case MotionEvent.ACTION_CANCEL:
                            if (ItemViewHolder.this.position != BodyAdapter.this.mCurrentPosition) {
                                ItemViewHolder.this.iconView.setAlpha(1.0f);
                                ItemViewHolder.this.nameView.setAlpha(1.0f);
                            }
                            return false;
                        default:
                            return false;
                    }
                }
            });
        }
    }

    /**
     * Pairs a drawable resource with a string resource for one row.
     */
    static final class BodyItem {

        final int iconRes;

        final int name;

        BodyItem(int iconRes, int name, byte marker) {
            this(iconRes, name);
        }

        private BodyItem(int iconRes, int name) {
            this.iconRes = iconRes;
            this.name = name;
        }
    }

    static {
        // List order fixes row positions 0 to 8. A row edits whatever type BeautyIdMapper returns
        // for its position, so reordering this list changes labels and icons without changing that
        // mapping.
        ITEMS.add(new BodyItem(R.drawable.panel_ic_body_whole_b, R.string.thin_body, (byte) 0));
        ITEMS.add(new BodyItem(R.drawable.panel_ic_head_b, R.string.small_head, (byte) 0));
        ITEMS.add(new BodyItem(R.drawable.panel_ic_longleg_b, R.string.long_leg, (byte) 0));
        ITEMS.add(new BodyItem(R.drawable.panel_ic_leg_b, R.string.thin_leg, (byte) 0));
        ITEMS.add(new BodyItem(R.drawable.panel_ic_waist_b, R.string.thin_waist, (byte) 0));
        ITEMS.add(new BodyItem(R.drawable.panel_ic_chest_b, R.string.big_breast, (byte) 0));
        ITEMS.add(new BodyItem(R.drawable.panel_ic_hip_b, R.string.big_hip, (byte) 0));
        ITEMS.add(new BodyItem(R.drawable.panel_ic_arm_b, R.string.thin_arm, (byte) 0));
        ITEMS.add(new BodyItem(R.drawable.panel_ic_shoulder_b, R.string.swan_neck, (byte) 0));
    }

    BodyAdapter(Context context, AdapterCallback adapterCallback) {
        this.mContext = context;
        this.callback = adapterCallback;
        // Queried on each bind and click to turn a row position into a body type index.
        this.dataProvider = new BeautyIdMapper(context);
        this.normalColor = ContextCompat.getColor(this.mContext, R.color.common_black);
        this.selectedColor = ContextCompat.getColor(context, R.color.app_color);
        // Stable ids are the positions (see getItemId), which holds because ITEMS is only filled
        // once in the static block.
        setHasStableIds(true);
    }

    public final String getItemName(int position) {
        return this.mContext.getResources().getString(ITEMS.get(position).name);
    }

    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ItemViewHolder((RelativeLayout) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.body_item, viewGroup, false));
    }

    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
        // Stored before the empty check so the touch handler compares the right position even when
        // binding stops early.
        itemViewHolder.position = position;
        if (this.filterInfos.length == 0) {
            Logger.e("BodyAdapter", "empty body items");
            return;
        }
        String string = this.mContext.getResources().getString(ITEMS.get(position).name);
        int iconRes = ITEMS.get(position).iconRes;
        int width = itemViewHolder.contentLayout.getLayoutParams().width;
        DeviceUtils.getScreenWidth();
        int dividerColor = -16777216;
        boolean isFirst = position == 0;
        // Holders are recycled, so rows other than the first must undo the first row's divider,
        // margin and translations.
        if (!isFirst) {
            itemViewHolder.dividerView.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) itemViewHolder.dividerView.getLayoutParams();
            marginLayoutParams.leftMargin = 0;
            itemViewHolder.dividerView.setLayoutParams(marginLayoutParams);
            itemViewHolder.contentLayout.setTranslationX(0.0f);
            itemViewHolder.nameView.setTranslationX(0.0f);
            itemViewHolder.editingTipView.setTranslationX(0.0f);
        } else {
            // The first item carries a divider and is shifted left by the spacing.
            itemViewHolder.dividerView.setVisibility(View.VISIBLE);
            ImageView imageView = itemViewHolder.dividerView;
            if (this.useDarkTheme) {
                dividerColor = Color.WHITE;
            }
            imageView.setColorFilter(dividerColor);
            ViewGroup.MarginLayoutParams marginLayoutParams2 = (ViewGroup.MarginLayoutParams) itemViewHolder.dividerView.getLayoutParams();
            // Example: with getSpace() at 12 px and dpToPx(50) giving 150 px, the left margin is
            // 150 + 24 = 174 px, and content, name and tip shift left by 12 px.
            marginLayoutParams2.leftMargin = DisplayUtils.dpToPx(50.0f) + (this.callback.getSpace() * 2);
            itemViewHolder.dividerView.setLayoutParams(marginLayoutParams2);
            itemViewHolder.contentLayout.setTranslationX((float) (-this.callback.getSpace()));
            itemViewHolder.nameView.setTranslationX((float) (-this.callback.getSpace()));
            itemViewHolder.editingTipView.setTranslationX((float) (-this.callback.getSpace()));
        }
        AccessibilityHelper.setContentDescription(itemViewHolder.contentLayout, string);
        itemViewHolder.nameView.setVisibility(View.VISIBLE);
        itemViewHolder.nameView.setText(string);
        Long valueOf = Long.valueOf(this.filterInfos[0].getResourceId());
        // A fresh listener is made on each bind so it captures this position and label.
        itemViewHolder.clickListener = new ItemClickListener(itemViewHolder, position, string);
        if (itemViewHolder.iconView.getTag(R.id.filter_id_key) != null) {
            itemViewHolder.iconView.getTag(R.id.filter_id_key);
        }
        // Every row's icon gets the same tag, the body filter's resource id.
        itemViewHolder.iconView.setTag(R.id.filter_id_key, valueOf);
        itemViewHolder.iconView.setLocalResIgnorePress(isFirst);
        itemViewHolder.iconView.setUseLocalRes(true);
        TwoFaceIcon twoFaceIcon = itemViewHolder.iconView;
        String valueOf2 = String.valueOf(iconRes);
        twoFaceIcon.setUrls(String.valueOf(iconRes), valueOf2);
        itemViewHolder.iconView.setColorFilter(this.useDarkTheme ? Color.WHITE : this.normalColor);
        itemViewHolder.iconView.setFullScreenRatio(this.useDarkTheme);
        // The selected row gets a fixed highlight tint and selectedColor text; other rows get the
        // theme colors again, which also clears an earlier highlight on a recycled holder.
        if (this.mCurrentPosition == position) {
            itemViewHolder.iconView.setSelected(true);
            itemViewHolder.iconView.setColorFilter(-42364);
            itemViewHolder.nameView.setTextColor(this.selectedColor);
        } else {
            itemViewHolder.iconView.setSelected(false);
            itemViewHolder.iconView.setColorFilter(this.useDarkTheme ? Color.WHITE : this.normalColor);
            itemViewHolder.nameView.setTextColor(this.useDarkTheme ? Color.WHITE : this.normalColor);
        }
        // The editing tip shows when the mapped body type has a non-zero level in
        // FilterDataCenter's body shape data; for example, a type at level 30 shows it and level 0
        // hides it.
        int index = this.dataProvider.getIndex(position);
        if (FilterDataCenter.getInstance().getBodyShapeData().getLevel(index) != 0) {
            itemViewHolder.editingTipView.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.editingTipView.setVisibility(View.GONE);
        }
        // This branch overrides the selection and tip styling above and returns, so a disabled row
        // never looks selected and its taps reach onDisabledClick.
        if (this.disabled) {
            itemViewHolder.clickable = false;
            itemViewHolder.contentLayout.setAlpha(0.27f);
            itemViewHolder.nameView.setAlpha(0.5f);
            itemViewHolder.dividerView.setAlpha(0.1f);
            itemViewHolder.iconView.setSelected(false);
            itemViewHolder.iconView.setColorFilter(this.useDarkTheme ? Color.WHITE : this.normalColor);
            TextView textView = itemViewHolder.nameView;
            textView.setTextColor(this.useDarkTheme ? Color.WHITE : this.normalColor);
            itemViewHolder.editingTipView.setVisibility(View.GONE);
            return;
        }
        // Restores the enabled look explicitly, since a recycled holder may still carry the
        // disabled alphas.
        itemViewHolder.clickable = true;
        itemViewHolder.contentLayout.setAlpha(1.0f);
        itemViewHolder.nameView.setAlpha(1.0f);
        itemViewHolder.dividerView.setAlpha(0.2f);
    }

    /**
     * Always the ITEMS size, nine, even while filterInfos is empty and binding returns early.
     */
    public final int getItemCount() {
        return ITEMS.size();
    }

    /**
     * Rebinds every row so the clickable flag and the faded styling change together.
     */
    final void setDisabled(boolean disabled) {
        this.disabled = disabled;
        notifyDataSetChanged();
    }

    public final long getItemId(int position) {
        return (long) position;
    }
}
