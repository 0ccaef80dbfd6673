/*
 * Shows a horizontal RecyclerView of filter label groups with a manager icon beside it. The labels
 * come from FilterDataCenter's panel data, filtered to groups that contain visible filters, and
 * are reloaded whenever the data center reports a change. Group clicks go to a GroupBarListener,
 * except that selecting the no-group label while nothing is collected shows a tip. The selected
 * item is scrolled toward the centre after a short delay. updateManagerState enables or disables
 * the adapter and the manager icon from the current effect's filterable flag.
 */
package com.sollanor.fuport.filter.filterpanel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectStgManager;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.events.ShowTipsEvent;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.db.room.entity.FilterLabelInfo;
import com.sollanor.fuport.libfilter.R;
import com.lm.components.thread.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilterGroupBar extends FrameLayout {

    final String TAG = "FilterGroupBar";

    GroupBarListener groupBarListener;

    RecyclerView mRecyclerView;
    LinearLayoutManager layoutManager;
    ImageView managerIcon;
    Context mContext;
    FilterGroupAdapter groupAdapter;

    Handler mUiHandler;
    Handler mHandler;

    private boolean hadMakeupFilter;

    public interface GroupBarListener {
        void onGroupSelected(long labelId);

        void onManagerClick();
    }

    public FilterGroupBar(Context context) {
        this(context, null);
    }

    public FilterGroupBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterGroupBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        LayoutInflater.from(context).inflate(R.layout.layout_filter_group_bar, this);
        mUiHandler = new Handler(Looper.getMainLooper());
        mRecyclerView = findViewById(R.id.rl_label_bar);
        managerIcon = findViewById(R.id.iv_filter_manager);

        managerIcon.setOnClickListener(managerClickListener);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(false);
        groupAdapter = new FilterGroupAdapter(this.mContext);
        groupAdapter.setLabels(getLabelInfoList());
        groupAdapter.selectListener = groupItemListener;
        mRecyclerView.setAdapter(groupAdapter);

        // Paired with removeDataListener in onDetachedFromWindow.
        FilterDataCenter.getInstance().addDataListener(filterChangeListener);
    }

    /**
     * Full screen switches the adapter to dark mode and the manager icon to its white variant; the
     * whole list is rebound to apply the colours.
     */
    public void setFullScreenRatio(boolean isFullScreen) {
        groupAdapter.isDarkMode = isFullScreen;
        groupAdapter.updateColors();
        groupAdapter.notifyDataSetChanged();
        managerIcon.setImageResource(isFullScreen ? R.drawable.panel_ic_flm_w : R.drawable.panel_ic_flm_b);
    }

    public void setGroupBarListener(GroupBarListener listener) {
        groupBarListener = listener;
    }

    FilterGroupAdapter.GroupSelectListener groupItemListener = new FilterGroupAdapter.GroupSelectListener() {
        @Override
        public void onCategoryClick(long labelId) {
            // With no collected filters, the no-group label is not selected; a 1500 tip is shown
            // instead.
            if (labelId == FilterPanelConstants.noGroupId && FilterDataCenter.getInstance().filterPanel.collectedList.size() == 0) {
                EventBus.INSTANCE.post(new ShowTipsEvent(mContext.getString(R.string.str_tips_to_collection_filter), 1500));
            } else {
                if (groupBarListener != null) {
                    groupBarListener.onGroupSelected(labelId);
                }
            }
        }

        @Override
        public void onPositionSelected(int position) {
            if (mRecyclerView != null) {
                // The jump first brings the item into the layout, because findViewByPosition
                // returns null for views that are not laid out.
                mRecyclerView.scrollToPosition(position);

                // Actually we must let recyclerView scroll, then groupToCenter
                // to ensure it works, add a time delay maybe 100ms?
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View item = layoutManager.findViewByPosition(position);
                        if (item == null) {
                            return;
                        }
                        int childWidth = item.getMeasuredWidth();
                        int left = item.getLeft();
                        // Moves the item's centre to the list's centre. For a list 1000 wide and
                        // an item at left 700 with width 100, the offset is 700 - 500 + 50 = 250,
                        // moving the item's centre from 750 to 500.
                        int offset = left - (mRecyclerView.getMeasuredWidth() / 2) + childWidth / 2;
                        mRecyclerView.smoothScrollBy(offset, 0);
                    }
                }, 100);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FilterDataCenter.getInstance().removeDataListener(filterChangeListener);
    }


    FilterDataListener filterChangeListener = new FilterDataListener() {
        @Override
        public void onFilterUpdated(FilterInfo filterInfo, long appliedFilterId, boolean hasNoPermission) {

        }

        @Override
        public void onDataChanged() {
            if (groupAdapter != null) {
                groupAdapter.setLabels(getLabelInfoList());
            }
        }
    };

    /**
     * Works on a copy, so the manager's labelList is never changed. If no filter is visible, the
     * result is empty.
     */
    static List<FilterLabelInfo> getLabelInfoList() {
        FilterPanelDataManager manager = FilterDataCenter.getInstance().filterPanel;

        List<FilterLabelInfo> list = new ArrayList<>(manager.labelList);
        List<FilterInfo> visibleList = FilterDataCenter.getInstance().filterPanel.visibleList;
        Set<Long> set = new HashSet<>();
        for (FilterInfo info : visibleList) {
            set.add(info.getLabelId());
        }

        if (set.isEmpty()) {
            list.clear();

            return list;
        } else {
            // Iterates backwards so each removal doesn't shift elements that are still to be
            // checked.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (!set.contains(list.get(i).getLabelId())) {
                    list.remove(i);
                }
            }

            return list;
        }
    }


    public final void updateManagerState() {
        // The effect is looked up by GlobalConfig.delayTime or lastDelayTime, chosen by isMainSet.
        long effectId = FilterDataCenter.getInstance().state.isMainSet ? GlobalConfig.delayTime : GlobalConfig.lastDelayTime;
        boolean wasDisabled = groupAdapter.disabled;
        EffectInfo info = EffectStgManager.getInstance().getEffect(effectId);
        if (info != null) {
            // The bar is disabled only when a known effect has a filterable flag of 0; an unknown
            // effect leaves it enabled.
            groupAdapter.disabled = info.getIsFilterable() == 0;
        } else {
            groupAdapter.disabled = false;
        }
        // Rebinds items only when the disabled state actually changes.
        if (wasDisabled != groupAdapter.disabled) {
            groupAdapter.notifyDataSetChanged();
        }
        if (groupAdapter.disabled) {
            managerIcon.setClickable(false);
            managerIcon.setAlpha(0.5f);
            // The click listener is removed as well as making the icon non-clickable, and it is
            // restored in the enabled branch.
            managerIcon.setOnClickListener(null);
        } else {
            managerIcon.setClickable(true);
            managerIcon.setAlpha(1f);
            managerIcon.setOnClickListener(managerClickListener);
        }
    }

    OnClickListener managerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (groupBarListener != null) {
                groupBarListener.onManagerClick();
            }

            HashMap<String, Object> params = new HashMap<>();
            // The report type is "unknown" for primary mode, and otherwise "pic" or "video"
            // depending on whether GlobalConfig.code equals 1001.
            params.put("enter_from", GlobalConfig.primaryMode ? "camera" : "edit_page");
            if (!GlobalConfig.primaryMode) {
                boolean pic = (GlobalConfig.code == 1001);
                params.put("type", (pic ? "pic" : "video"));
            } else {
                params.put("type", "unknown");
            }
            StatsReporter.reportEventWithParams("click_filter_management", params);
        }
    };

    public FilterLabelInfo getCurSelectGroupInfo() {
        if (groupAdapter != null) {
            // The position found in labelIdList is used to read labelList, so the two are read as
            // parallel lists. An id that is not found, or an index past labelList, gives null.
            int selectIndex = groupAdapter.labelIdList.indexOf(groupAdapter.selectedId);
            if (selectIndex < 0 || selectIndex >= groupAdapter.labelList.size()) {
                return null;
            }
            return groupAdapter.labelList.get(selectIndex);
        }
        return null;
    }

    public final void setSelectedGroup(long labelId) {
        groupAdapter.selectLabel(labelId);
    }

    public void setHadMakeupFilter(boolean has) {
        this.hadMakeupFilter = has;
    }
}
