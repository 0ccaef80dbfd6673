/*
 * Shows category tabs in a RecyclerView, labelling each from its category key and colouring the
 * selected one. The categories array holds the data, but mItemCount alone sets how many rows are
 * bound, so callers must keep mItemCount no larger than the array length or onBindViewHolder reads
 * past its end. A click on an unselected tab, while clicks are enabled, updates selectedGroup,
 * notifies every registered SelectionListener, saves the choice through FilterDataCenter and
 * rebinds all rows. Every click, selected or not, dispatches the two hide-setting events.
 * setSelectedGroup also sets or clears the shared BeautifyPanel.faceReady flag, depending on the
 * category and the global mode.
 */
package com.sollanor.fuport.filter.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.events.HideSettingContentEvent;
import com.sollanor.fuport.common.events.HideSettingRatioEvent;
import com.sollanor.fuport.common.utlis.AccessibilityHelper;
import com.sollanor.fuport.filter.data.FilterCategory;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.prefs.FilterPrefs;
import com.sollanor.fuport.libfilter.R;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.thread.event.EventBus;

import java.util.HashSet;
import java.util.Set;

public final class FilterCategoryAdapter extends RecyclerView.Adapter {

    /**
     * Text colours: COLOR_SELECTED marks the current category, and onBindViewHolder picks one of
     * the two unselected colours by isDarkTheme.
     */
    private static final int COLOR_UNSELECTED_DARK = Color.parseColor("#80000000");
    private static final int COLOR_UNSELECTED_LIGHT = Color.parseColor("#80ffffff");
    private static final int COLOR_SELECTED = Color.parseColor("#ffff5a84");
    private static final int COLOR_SELECTED_TRANSLUCENT = Color.parseColor("#80ff5a84");
    private static final int COLOR_DARK_TEXT = Color.parseColor("#FF303333");
    private Context mContext;
    /**
     * Evaluated once at construction, so each new adapter calls checkNewUserAndMark again.
     */
    private boolean reportEnabled = FuCore.instance.checkNewUserAndMark();
    public String lastGroup;
    boolean clickEnabled = true;
    /**
     * Read once at construction, so a later change in GlobalConfig.isIdle is not picked up by this
     * adapter; true selects the light unselected colour.
     */
    boolean isDarkTheme = GlobalConfig.isIdle();

    public int anchorPosition;

    public RelativeLayout.LayoutParams itemLayoutParams;
    /**
     * Category key compared with each item's getCategory to decide the highlight and whether a
     * click is a change; it starts as "filter".
     */
    String selectedGroup = "filter";
    /**
     * Row count reported to RecyclerView, set separately from categories.
     */
    public int mItemCount;

    /**
     * Registers the first listener. Stable ids are enabled, and getItemId returns the position, so
     * ids follow positions.
     */
    FilterCategoryAdapter(Context context, SelectionListener listener) {
        mContext = context;
        listeners.add(listener);
        setHasStableIds(true);
    }

    public final void setSelectedGroup(String category) {
        selectedGroup = category;

        // Example: "body_reshape" while BeautifyPanel.effectApplying is false sets faceReady to
        // true. Any other category, or "body_reshape" while an effect is applying, clears
        // faceReady only when GlobalConfig.primaryMode is set, and otherwise leaves it unchanged.
        if ("body_reshape".equals(category) && !BeautifyPanel.effectApplying) {
            BeautifyPanel.faceReady = true;
        } else if (GlobalConfig.primaryMode) {
            BeautifyPanel.faceReady = false;
        }
        // Full rebind, because the highlight changes on both the old and the new selected tab.
        notifyDataSetChanged();
    }

    public int spanCount = 3;
    /** Width of one category item: the screen width shared by the items shown. */
    public int itemWidth;
    /** Where the categories' icons are fetched from. */
    public String urlPrefix;

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.filter_type_item, null);
        return new CategoryViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int textColor;
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
        // When set, the same layout params are applied to every row; when null, the inflated
        // layout keeps its own.
        if (this.itemLayoutParams != null) {
            viewHolder.itemLayout.setLayoutParams(this.itemLayoutParams);
        }
        FilterCategory item = this.categories[position];

        // A new listener on each bind captures this row's current position, item and tip view.
        viewHolder.itemLayout.setOnClickListener(new ItemClickListener(position, item, viewHolder.tipView));
        viewHolder.titleView.setVisibility(View.VISIBLE);
        // Reset because holders are recycled: the title is always shown and the loading spinner
        // hidden.
        viewHolder.loadingView.setVisibility(View.INVISIBLE);
        // Three known keys use localized strings, and any other category shows its display name;
        // only "beautify" also sets an accessibility description.
        if ("beautify".equals(item.getCategory())) {
            viewHolder.titleView.setText(mContext.getString(R.string.str_beauty_face));
            AccessibilityHelper.setContentDescription(viewHolder.itemLayout, mContext.getString(R.string.str_beauty_face));
        } else if ("filter".equals(item.getCategory())) {
            viewHolder.titleView.setText(mContext.getString(R.string.str_normal_filter));
        } else if ("complexion".equals(item.getCategory())) {
            viewHolder.titleView.setText(mContext.getString(R.string.face_model_bar_make_up));
        } else {
            viewHolder.titleView.setText(item.getDisplayName());
        }
        TextView textView = viewHolder.titleView;
        // Example: with selectedGroup "filter", the "filter" row gets COLOR_SELECTED, and the
        // others get the light colour when isDarkTheme is true, otherwise the dark one.
        if (this.selectedGroup.equals(item.getCategory())) {
            textColor = COLOR_SELECTED;
        } else {
            textColor = isDarkTheme ? COLOR_UNSELECTED_LIGHT : COLOR_UNSELECTED_DARK;
        }
        textView.setTextColor(textColor);
        if (reportEnabled) {
            "filter".equals(item.getCategory());
        }
    }

    @Override
    public final int getItemCount() {
        return mItemCount;
    }

    /**
     * With clicks disabled, taps no longer change the category, but they still record the body tab
     * and still fire the hide events.
     */
    public final void setClickAble(boolean b) {
        this.clickEnabled = b;
        notifyDataSetChanged();
    }

    @Override
    public final long getItemId(int position) {
        // Position as id, so ids stay tied to a category only while the order of categories
        // doesn't change.
        return (long) position;
    }

    /**
     * A HashSet notifies the same listener instance only once, in no defined order.
     */
    public Set<SelectionListener> listeners = new HashSet<>();
    /**
     * Starts empty; with mItemCount at 0, no rows are bound.
     */
    public FilterCategory[] categories = new FilterCategory[0];

    final class ItemClickListener implements View.OnClickListener {
        int position;
        FilterCategory category;
        ImageView tipView;

        ItemClickListener(int position, FilterCategory category, ImageView tipView) {
            this.position = position;
            this.category = category;
            this.tipView = tipView;
        }

        @Override
        public final void onClick(View v) {
            Logger.i("FilterBarAdapter", "filter adapter click id is " + category.getCategory() + " and position is " + position);
            // Tapping "body_reshape" records the click in the prefs file (when it is open) and in
            // the in-memory flag, even when the tab is already selected or clicks are disabled.
            if ("body_reshape".equals(category.getCategory())) {
                if (FilterPrefs.sp != null) {
                    FilterPrefs.sp.edit().putBoolean("body_tab_clicked", true).apply();
                }
                FilterPrefs.bodyTabClicked = true;
            }
            // Re-tapping the current tab, or any tap while clicks are disabled, skips notifying
            // the listeners, saving and rebinding.
            if (!FilterCategoryAdapter.this.selectedGroup.equals(category.getCategory()) && FilterCategoryAdapter.this.clickEnabled) {
                if (category.getCategory().equals("filter")) {
                    tipView.getVisibility();
                }
                // selectedGroup is updated before the listeners run, so they see the new
                // selection.
                FilterCategoryAdapter.this.selectedGroup = category.getCategory();
                for (FilterCategoryAdapter.SelectionListener listener : FilterCategoryAdapter.this.listeners) {
                    // The second argument is true when this row's tip icon is visible.
                    listener.onCategorySelected(category.getCategory(), tipView.getVisibility() == View.VISIBLE);
                }
                FilterDataCenter.getInstance();
                // Persists the chosen category key as the last one used.
                FilterDataCenter.saveLastBeautyType(category.getCategory());
                FilterCategoryAdapter.this.notifyDataSetChanged();
            }
            // Dispatched on every click, including re-taps and taps while clicks are disabled.
            EventBus.Holder.instance.dispatch(new HideSettingContentEvent());
            EventBus.Holder.instance.dispatch(new HideSettingRatioEvent());
        }
    }

    public interface SelectionListener {
        void onCategorySelected(String id, boolean shown);
    }

    /**
     * Holds the row's views, found by id in the inflated item layout.
     */
    final class CategoryViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public ProgressBar loadingView;
        public ImageView tipView;
        public TextView titleView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_filter_type_item);
            tipView = itemView.findViewById(R.id.iv_filter_type_item_tip);
            loadingView = itemView.findViewById(R.id.pb_filter_type_item_loading);
            titleView = itemView.findViewById(R.id.tv_filter_type_title);
        }
    }
}
