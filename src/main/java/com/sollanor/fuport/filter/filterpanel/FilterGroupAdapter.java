/*
 * Shows the filter category tabs in a RecyclerView and tracks which one is selected. setLabels
 * builds the list from the given labels plus a synthetic collection label and swaps it in on the
 * main thread. It keeps labelIdList parallel to labelList, so selectLabel can turn a label id into
 * a position. A tap goes through GroupItemClickListener to selectLabel, which records selectedId,
 * redraws and reports the position to the GroupSelectListener. onBindViewHolder colours each row
 * by comparing its id with selectedId, using colours fixed by updateColors, so updateColors must
 * run again if the state it reads changes.
 */
package com.sollanor.fuport.filter.filterpanel;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.utlis.AccessibilityHelper;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.db.room.entity.FilterLabelInfo;
import com.sollanor.fuport.libfilter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FilterGroupAdapter
    extends RecyclerView.Adapter {
    /**
     * Set only by updateColors and read on every bind; rows whose id equals selectedId take
     * selectedTextColor, all others unselectedTextColor.
     */
    int selectedTextColor;
    int unselectedTextColor;
    /**
     * Optional listener; both of its callbacks are skipped while it is null.
     */
    GroupSelectListener selectListener;
    /**
     * When true, onBindViewHolder dims every row and removes its click listener.
     */
    boolean disabled;
    List<FilterLabelInfo> labelList = new ArrayList();
    /**
     * Holds labelList's ids in the same order, so an index here is an adapter position; setLabels
     * always replaces both lists together.
     */
    List<Long> labelIdList = new ArrayList();
    private Context mContext;
    /**
     * Starts at 0, so no row is highlighted before selectLabel runs unless some label has id 0.
     */
    long selectedId;
    /**
     * Read once when the adapter is created, so later changes to GlobalConfig do not alter the
     * colours.
     */
    boolean isDarkMode = GlobalConfig.isIdle();
    
    FilterGroupAdapter(Context context)
    {
        this.mContext = context;
        updateColors();
    }

    /**
     * Builds the synthetic collection label; its id is FilterPanelConstants.noGroupId, which the
     * click listener treats specially.
     */
    private FilterLabelInfo createCollectionLabel()
    {
        FilterLabelInfo label = new FilterLabelInfo();
        label.setLabelId(Long.valueOf(FilterPanelConstants.noGroupId));
        label.setRemarkName("collection");
        label.setDisplayName(this.mContext.getString(R.string.str_item_collection_filter));
        label.setCategory("filter");
        return label;
    }

    final class GroupItemClickListener
        implements View.OnClickListener
    {
        int position;
        FilterLabelInfo labelInfo;

        GroupItemClickListener(int position, FilterLabelInfo labelInfo)
        {
            this.position = position;
            this.labelInfo = labelInfo;
        }

        @Override
        public final void onClick(View view)
        {
            // The collection group can only be selected once something has been collected
            if (this.labelInfo.getLabelId().longValue() != FilterPanelConstants.noGroupId || FilterDataCenter.getInstance().filterPanel.collectedList.size() > 0)
            {
                FilterGroupAdapter.this.selectLabel(this.labelInfo.getLabelId().longValue());
                Map<String, String> params = new HashMap<>();
                params.put("filter_category", this.labelInfo.getRemarkName());
                params.put("filter_category_id", String.valueOf(this.labelInfo.getLabelId()));
                StatsReporter.reportEvent("click_special_effect_filter_category", params);
            }
            // Runs whether or not the label was selected above, so the listener also hears taps on
            // the collection label while nothing is collected.
            if (FilterGroupAdapter.this.selectListener != null)
            {
                FilterGroupAdapter.this.selectListener.onCategoryClick(this.labelInfo.getLabelId().longValue());
            }
        }
    }

    interface GroupSelectListener
    {
        void onCategoryClick(long labelId);

        void onPositionSelected(int position);
    }

    final class GroupViewHolder
        extends RecyclerView.ViewHolder
    {
        View rootView;
        TextView labelView;

        GroupViewHolder(View itemView)
        {
            super(itemView);
            this.rootView = itemView.findViewById(R.id.rl_item_root);
            this.labelView = ((TextView)itemView.findViewById(R.id.tv_label));
        }
    }
    /**
     * The unselected colour depends only on isDarkMode; the selected colour depends on
     * state.isMainSet first and isDarkMode second. Rows already bound keep their old colour until
     * they are rebound.
     */
    void updateColors()
    {
        if (isDarkMode)
        {
            this.unselectedTextColor = ContextCompat.getColor(this.mContext, R.color.white_seventy_percent);
        }
        else
        {
            this.unselectedTextColor = ContextCompat.getColor(this.mContext, R.color.common_black_sixty_percent);
        }
        if (FilterDataCenter.getInstance().state.isMainSet)
        {
            if (isDarkMode)
            {
                this.selectedTextColor = -1;
            }
            else
            {
                this.selectedTextColor = ContextCompat.getColor(this.mContext, R.color.common_black);
            }
        }
        else {
            this.selectedTextColor = Color.parseColor("#ff5a84");
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        FilterLabelInfo labelInfo = this.labelList.get(position);
        GroupViewHolder groupHolder = (GroupViewHolder)holder;
        groupHolder.labelView.setText(labelInfo.getDisplayName());
        boolean bool = false;
        bool = (this.selectedId == labelInfo.getLabelId().longValue());
        StringBuilder builder = new StringBuilder("mCurSelectId:");
        builder.append(this.selectedId);
        builder.append(", labelInfo.getLabelId():");
        builder.append(labelInfo.getLabelId());
        builder.append(", isSelected:");
        builder.append(bool);
        if (bool)
        {
            groupHolder.labelView.setTextColor(this.selectedTextColor);
        }
        else
        {
            groupHolder.labelView.setTextColor(this.unselectedTextColor);
        }
        // Disabled rows also lose their listener, so a recycled holder cannot keep one from an
        // earlier enabled bind; the content description gets a "collection" prefix in this state.
        if (this.disabled)
        {
            groupHolder.rootView.setClickable(false);
            groupHolder.rootView.setAlpha(0.5F);
            groupHolder.rootView.setOnClickListener(null);
            builder = new StringBuilder("collection");
            builder.append(labelInfo.getLabelId());
            AccessibilityHelper.setContentDescription(groupHolder.rootView, builder.toString());
        }
        else
        {
            groupHolder.rootView.setClickable(true);
            groupHolder.rootView.setAlpha(1.0F);
            groupHolder.rootView.setOnClickListener(new FilterGroupAdapter.GroupItemClickListener(position, labelInfo));
            AccessibilityHelper.setContentDescription(groupHolder.rootView, String.valueOf(labelInfo.getLabelId()));
        }
    }

    final void setLabels(List<FilterLabelInfo> labels)
    {
        // A null list leaves the current labels in place.
        if (labels == null)
        {
            return;
        }
        final List<FilterLabelInfo> newLabelList = new ArrayList<>();
        // The collection label goes second, or alone when there are no labels
        if (labels.size() > 0)
        {
            // Inserts into the caller's own list, which the caller then sees changed. For example,
            // [A, B] becomes [A, collection, B], and a single [A] becomes [A, collection].
            labels.add(1, createCollectionLabel());
        }
        else
        {
            newLabelList.add(createCollectionLabel());
        }
        newLabelList.addAll(labels);
        // Built from the finished list, so ids stay aligned with positions.
        final List<Long> newLabelIdList = new ArrayList<>();
        for (FilterLabelInfo labelInfo : newLabelList)
        {
            newLabelIdList.add(labelInfo.getLabelId());
        }
        // The lists are swapped in and notifyDataSetChanged is called on the main thread, so from
        // other threads both are posted there.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            this.labelList = newLabelList;
            this.labelIdList = newLabelIdList;
            notifyDataSetChanged();
        }
        else
        {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run()
                {
                    FilterGroupAdapter.this.labelList = newLabelList;
                    FilterGroupAdapter.this.labelIdList = newLabelIdList;
                    FilterGroupAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Ids missing from labelIdList are ignored entirely. For a known id, the redraw happens only
     * when the selection changes, but onPositionSelected fires every time; selecting the current
     * id again still reports its index.
     */
    final void selectLabel(long labelId)
    {
        // indexOf compares the boxed Long values with equals, so the long argument matches by
        // value.
        int i = this.labelIdList.indexOf(labelId);
        if (i < 0)
        {
            return;
        }
        if (this.selectedId != labelId)
        {
            this.selectedId = labelId;
            notifyDataSetChanged();
        }
        if (this.selectListener != null)
        {
            this.selectListener.onPositionSelected(i);
        }
    }

    @Override
    public final int getItemCount()
    {
        return this.labelList.size();
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Passes the parent for layout params but does not attach, because RecyclerView attaches
        // item views itself.
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.filter_panel_group_item, parent, false);
        return new GroupViewHolder(view);
    }
}
