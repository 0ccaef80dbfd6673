/*
 * Binds the rows of a makeup and beauty panel to a RecyclerView and turns taps on them into
 * selection, sub-category or download actions. setFilterCategory runs on the main looper. It swaps
 * in a category's rows, pulls each row's download status from FilterStorage and sizes the items.
 * onBindViewHolder then draws each row from three sources: the filterInfos array, the
 * downloadStatusById map and the selectedIdByCategory map. Taps go through ItemClickListener,
 * which posts bus events, reports conflicts for disabled rows, starts downloads through
 * FilterLoadManager or selects a downloaded row. refreshItem re-reads one row from storage and
 * redraws only that position.
 */
package com.sollanor.fuport.filter.beauty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.effectstg.EffectUtils;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.events.BeautyItemClickEvent;
import com.sollanor.fuport.common.events.BeautyItemClickFollowUpEvent;
import com.sollanor.fuport.common.events.ShowTipsEvent;
import com.sollanor.fuport.common.utlis.AccessibilityHelper;
import com.sollanor.fuport.filter.data.FilterCategory;
import com.sollanor.fuport.filter.data.FilterLoadManager;
import com.sollanor.fuport.filter.data.FilterUiDataManager;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.db.FilterStorage;
import com.sollanor.fuport.filter.report.FilterReport;
import com.sollanor.fuport.filter.view.OnTouchRelativeLayout;
import com.sollanor.fuport.libfilter.R;
import com.sollanor.fuport.uimodule.view.TwoFaceIcon;
import com.facebook.drawee.drawable.ScalingUtils;
import com.lemon.faceu.plugin.camera.middleware.EffectStateCache;
import com.lemon.faceu.plugin.camera.middleware.EffectStateStore;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.thread.event.EventBus;
import com.lm.components.utils.DisplayUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class BeautyAdapter extends RecyclerView.Adapter {

    /**
     * 2 dp and 12 dp in pixels, computed once at class load; setFilterCategory computes the same
     * margins inline.
     */
    public static final int SIDE_MARGIN = DisplayUtils.dpToPx(2f);
    public static final int TOP_MARGIN = DisplayUtils.dpToPx(12f);
    Context mContext;
    /**
     * Holds FilterUiDataManager.filterItemSize, read in the constructor and again on each content
     * set. It is the width of each item when there are more than six rows, and the base for
     * stretching fewer rows.
     */
    int screenWidth;
    private boolean disabled = false;
    /**
     * Guards the replacement of filterInfos in setFilterInfos and the scan in updateFilterInfo.
     */
    private Object mDataLock = new Object();
    FilterSelectListener listener;
    /**
     * The row count RecyclerView sees; it is set to zero while rows are swapped so no bind reads a
     * stale index.
     */
    int mItemCount = 0;
    /**
     * Resource id to download status code. It is filled from storage on each content set and
     * updated by updateFilterInfo and by clicks. Entries from earlier categories are not removed.
     */
    HashMap<Long, Integer> downloadStatusById;
    private Handler mUiHandler;
    boolean keepSelection;
    /**
     * Category name to the selected resource id. It decides which row is highlighted and is
     * written by a click on a downloaded row.
     */
    HashMap<String, Long> selectedIdByCategory = new HashMap<>();
    FilterInfo[] filterInfos = new FilterInfo[0];
    /**
     * Template for each row's content layout; every bind copies it because later steps change the
     * copy's margins, rules and height.
     */
    RelativeLayout.LayoutParams itemLayoutParams;
    int itemWidth;
    FilterCategory currentCategory;
    /**
     * Category names to the local drawables drawn for sub-category rows.
     */
    private static Map<String, Integer> iconResByCategory = new HashMap<>();
    private int normalTextColor;
    private int selectedTextColor;
    private int textColor;
    // 1 once content has been set
    int contentState;
    /**
     * Picks the white tint and the _b placeholder; otherwise rows use the normal text color and
     * the _w placeholder.
     */
    private boolean fullScreen = GlobalConfig.isIdle();
    /**
     * Prepended to each row's icon and selected-icon names to build the paths given to the icon
     * view.
     */
    String mPrefix;
    /**
     * Name of the current category, the key used to read and write selectedIdByCategory.
     */
    String mCategory;
    private HashSet<Long> resourceIdSet = new HashSet<>();

    static {
        iconResByCategory.put("blusher", R.drawable.panel_ic_blusher_w);
        iconResByCategory.put("lipstick", R.drawable.panel_ic_lipstick_w);
        iconResByCategory.put("eyebrows", R.drawable.panel_ic_eyebrows_w);
        iconResByCategory.put("shadow", R.drawable.panel_ic_shadow_w);
        iconResByCategory.put("eye shadow", R.drawable.panel_ic_eyeshadow_w);
        iconResByCategory.put("eyeliner", R.drawable.panel_ic_eyeliner_w);
        iconResByCategory.put("hair coloring", R.drawable.panel_ic_haircoloring_w);
        iconResByCategory.put("contacts", R.drawable.panel_ic_contacts_w);
    }

    /**
     * setHasStableIds is paired with getItemId, which returns the position itself.
     */
    public BeautyAdapter(Context context, FilterSelectListener listener) {
        mContext = context;
        screenWidth = FilterUiDataManager.filterItemSize;
        setHasStableIds(true);
        this.listener = listener;
        downloadStatusById = new HashMap<>();
        mUiHandler = new Handler(Looper.getMainLooper());
        textColor = fullScreen ? Color.WHITE : normalTextColor;
        selectedTextColor = ContextCompat.getColor(context, R.color.app_color);
        keepSelection = FilterDataCenter.getInstance().state.isMainSet;
        normalTextColor = ContextCompat.getColor(mContext, R.color.common_black);
    }

    /**
     * Rebinds every row so the tint and placeholder change together.
     */
    public final void setFullScreenRatio(boolean full) {
        fullScreen = full;
        notifyDataSetChanged();
    }

    /**
     * All work is posted to the main looper, so calls from any thread land in order with the
     * notifies and binds.
     */
    public final void setFilterCategory(final String prefix, final FilterCategory category) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Content whose category is "filter" is dropped whole, so the rows shown before
                // stay in place.
                if ("filter".equals(category.getCategory())) {
                    Logger.i("BeautyAdapter", "set up old filter content, ignore");
                    return;
                }
                Logger.i("BeautyAdapter", "setFilterContent : " + category.getCategory());
                // contentState is set before the null-list check. A category without a list
                // therefore leaves the old rows showing, but marks the adapter as having content.
                contentState = 1;
                mPrefix = prefix;
                // Selection is reloaded from FilterDataCenter on each content set; keepSelection
                // was fixed when the adapter was built.
                selectedIdByCategory = FilterDataCenter.getInstance().getSelectedIds(keepSelection);
                mCategory = category.getCategory();
                currentCategory = new FilterCategory(category);
                screenWidth = FilterUiDataManager.filterItemSize;

                FilterInfo[] filterInfoArr;
                List<FilterInfo> filterInfoList = category.getFilterInfoList();
                if (filterInfoList == null) {
                    Logger.e("BeautyAdapter", "setFilterContent by groups is null");
                    return;
                }
                Logger.i("BeautyAdapter", "setFilterContent by groups size " + filterInfoList.size());
                filterInfoArr = new FilterInfo[filterInfoList.size()];
                for (int i = 0; i < filterInfoList.size(); i++) {
                    filterInfoArr[i] = filterInfoList.get(i);
                }
                // 两个不同级别的Content切换时，先清空列表。
                if (currentCategory != null) {
                    currentCategory.setFilterInfoList(Collections.<FilterInfo>emptyList());
                }
                // 避免使用过期的数据渲染界面
                mItemCount = 0;
                setFilterInfos(new FilterInfo[0]);
                notifyDataSetChanged();
                // The real rows go in after the empty notify, and mItemCount follows the new
                // array, so both grow together before the final notify.
                setFilterInfos(filterInfoArr);
                mItemCount = filterInfos.length;
                List<Long> ids = new ArrayList<>();
                for (FilterInfo info : filterInfos) {
                    ids.add(info.getResourceId());
                }
                // This local list shadows the field. Null entries from storage are skipped, so
                // rows without a stored record get no download status.
                List<FilterInfo> filterInfos = FilterStorage.InstanceHolder.instance.getFiltersByIds(ids);
                for (FilterInfo filterInfo : filterInfos) {
                    if (filterInfo != null) {
                        downloadStatusById.put(filterInfo.getResourceId(), filterInfo.getDownloadStatus());
                    }
                }
                // Many rows, or none, use the base width; zero also avoids the division below.
                // Example: base 100 px and 4 rows gives 100*6/4 = 150 px each, so 4 rows span the
                // width of 6.
                if (mItemCount > 6 || mItemCount == 0) {
                    itemLayoutParams = new RelativeLayout.LayoutParams(screenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    itemLayoutParams.topMargin = DisplayUtils.dpToPx(12f);
                    itemLayoutParams.leftMargin = DisplayUtils.dpToPx(2f);
                    itemLayoutParams.rightMargin = DisplayUtils.dpToPx(2f);
                } else {
                    itemWidth = screenWidth * 6 / mItemCount;
                    itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    itemLayoutParams.topMargin = DisplayUtils.dpToPx(12f);
                    itemLayoutParams.leftMargin = DisplayUtils.dpToPx(2f);
                    itemLayoutParams.rightMargin = DisplayUtils.dpToPx(2f);
                }
                // The second notify draws the new rows with the new layout template.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The Observable's result is not kept, so nothing can cancel it.
     */
    @SuppressLint("CheckResult")
    public final void refreshItem(long id) {
        // The storage lookup and the notify both run on main, like every other change to the
        // rows. A -1 result, meaning nothing changed, is dropped before the notify.
        Observable.just(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long id) throws Exception {
                        return updateFilterInfo(id);
                    }
                })
                .filter(new Predicate<Integer>() {
                    @Override
                    public boolean test(Integer position) throws Exception {
                        return position != -1;
                    }
                })
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer position) throws Exception {
                        notifyItemChanged(position);
                    }
                });
    }

    /**
     * Runs on the main thread from refreshItem. It returns the position of the matching row, or -1
     * when the list is empty, storage has no row for the id, or the id is not shown. The matching
     * row is updated in place from storage.
     */
    final int updateFilterInfo(long id) {
        if (filterInfos == null || filterInfos.length == 0) {
            return -1;
        }
        FilterInfo newFilter = FilterStorage.InstanceHolder.instance.getFilterById(id);
        if (newFilter == null) {
            return -1;
        }
        synchronized (mDataLock) {
            int position = -1;
            for (int i = 0; i < filterInfos.length; i++) {
                if (filterInfos[i].getResourceId() == id) {
                    filterInfos[i].copy(newFilter);
                    // Bind and click read the download state from this map, not from the
                    // FilterInfo, so it must change with the row.
                    downloadStatusById.put(filterInfos[i].getResourceId(), newFilter.getDownloadStatus());
                    position = i;
                    break;
                }
            }
            return position;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the layout params are set here by hand: wrap width and the
        // fixed panel content height.
        View contentView = View.inflate(mContext, R.layout.beauty_filter_item, null);
        float height = mContext.getResources().getDimension(R.dimen.choose_filter_content_height);
        contentView.setLayoutParams(new RecyclerView.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                (int) height));
        return new FilterViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FilterViewHolder viewHolder = (FilterViewHolder) holder;
        if (itemLayoutParams != null) {
            viewHolder.contentLayout.setLayoutParams(new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) itemLayoutParams));
        }
        // Before any content is set, holders are left inert with no click handler.
        if (contentState == 0) {
            viewHolder.itemContainer.setOnClickListener(null);
            return;
        }

        if (filterInfos.length == 0) {
            Logger.e("BeautyAdapter", "empty filter items");
            return;
        }
        FilterInfo filterInfo = filterInfos[position];
        Long id = filterInfo.getResourceId();
        String name = filterInfo.getDisplayName();
        int cateRes = 0;
        // 二级面板，设置各分类的Item icon
        if (filterInfo.isSubCategory()) {
            cateRes = iconResByCategory.get(filterInfo.getCategory());
        }
        // 一级面板，如果没有选中，或者选择了内置资源，设置各分类的Item icon
        if (EffectUtils.isMakeupId(id)) {
            cateRes = R.drawable.panel_ic_disable_w;
        }
        viewHolder.isLocal = (cateRes != 0);
        viewHolder.isBuiltIn = EffectUtils.isMakeupId(id);
        AccessibilityHelper.setContentDescription(viewHolder.contentLayout, name);
        // A nameless row outside "filter" hides its label and centres its content with no top
        // margin.
        if (TextUtils.isEmpty(name) && !currentCategory.getCategory().equals("filter")) {
            viewHolder.nameText.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
            lp.topMargin = 0;
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            viewHolder.contentLayout.setLayoutParams(lp);
        } else {
            if (viewHolder.isLocal && !EffectUtils.isMakeupId(id)) {
                //美妆二级面板设置item文本距离顶部的距离
                RelativeLayout.LayoutParams tvLayout = (RelativeLayout.LayoutParams) viewHolder.nameText.getLayoutParams();
                tvLayout.topMargin = (int) mContext.getResources().getDimension(R.dimen.beauty_panel_local_res_tv_margin_top);
            }
            // This block uses removeRule, which RelativeLayout.LayoutParams has only from API 17.
            // Older devices keep whatever height and rules the copied template and earlier binds
            // left.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
                // Local sub-category rows take the larger local icon height; other rows use the
                // standard icon height and drop any centring left from a nameless bind.
                if (viewHolder.isLocal && !EffectUtils.isMakeupId(id)) {
                    lp.height = (int) mContext.getResources().getDimension(R.dimen.beauty_panel_local_res_icon_width);
                } else {
                    lp.height = (int) mContext.getResources().getDimension(R.dimen.choose_filter_icon_width);
                    lp.removeRule(RelativeLayout.CENTER_IN_PARENT);
                }
                lp.topMargin = DisplayUtils.dpToPx(12f);
                viewHolder.contentLayout.setLayoutParams(lp);
            }
            viewHolder.nameText.setVisibility(View.VISIBLE);
            viewHolder.nameText.setText(name);
        }

        viewHolder.itemContainer.setOnClickListener(new ItemClickListener(viewHolder, position, filterInfo));

        if (viewHolder.icon.getTag(R.id.filter_id_key) != null) {
            long oldId = (long) viewHolder.icon.getTag(R.id.filter_id_key);
            if (oldId != id) {
                // the holder is being reused for another filter; nothing to do here
            }
        }
        // Records on the icon view which resource id it now shows.
        viewHolder.icon.setTag(R.id.filter_id_key, id);
        if (viewHolder.isLocal) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.icon.getLayoutParams();
            float width = mContext.getResources().getDimension(R.dimen.beauty_panel_local_res_icon_width);
            float height = 0;
            lp.width = (int) width;

            // Built-in makeup rows keep the local width but use the standard height and are
            // centred; sub-category rows are square at the local size.
            if (EffectUtils.isMakeupId(id)) {
                height = mContext.getResources().getDimension(R.dimen.choose_filter_icon_width);
                lp.height = (int) height;
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                height = mContext.getResources().getDimension(R.dimen.beauty_panel_local_res_icon_width);
                lp.height = (int) height;
            }
            viewHolder.icon.setLayoutParams(lp);
            viewHolder.icon.setLocalResIgnorePress(EffectUtils.isMakeupId(id));
            viewHolder.icon.setUseLocalRes(true);
            viewHolder.icon.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            // For local rows the drawable resource id is passed as a string, for both the normal
            // and the pressed state.
            viewHolder.icon.setUrls(String.valueOf(cateRes), String.valueOf(cateRes));
            viewHolder.icon.setColorFilter(fullScreen ? Color.WHITE : normalTextColor);
            viewHolder.icon.setFullScreenRatio(fullScreen);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.icon.getLayoutParams();
            float width = mContext.getResources().getDimension(R.dimen.choose_filter_icon_width);
            float height = mContext.getResources().getDimension(R.dimen.choose_filter_icon_width);
            lp.width = (int) width;
            lp.height = (int) height;
            viewHolder.icon.setLayoutParams(lp);
            viewHolder.icon.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            viewHolder.icon.setUseLocalRes(false);
            viewHolder.icon.setColorFilter(null);
            // Remote rows load a normal/selected pair of paths built from mPrefix, cropped to fill
            // the standard square.
            String iconFile = mPrefix + filterInfo.getIcon();
            String pressedFile = mPrefix + filterInfo.getIconSelected();
            if (fullScreen) {
                viewHolder.icon.setPlaceHolder(R.drawable.ic_beauty_place_holder_b);
            } else {
                viewHolder.icon.setPlaceHolder(R.drawable.ic_beauty_place_holder_w);
            }
            viewHolder.icon.setUrls(iconFile, pressedFile);
        }
        if (selectedIdByCategory != null) {
            // Only a non-sub-category row whose id equals the selection stored for mCategory is
            // highlighted. Local rows also get the fixed pink tint.
            if (!filterInfo.isSubCategory() && selectedIdByCategory.get(mCategory) != null
                    && selectedIdByCategory.get(mCategory).longValue() == id.longValue()) {
                viewHolder.icon.setSelected(true);
                if (viewHolder.isLocal) {
                    viewHolder.icon.setColorFilter(0xFFFF5A84);
                }
                viewHolder.nameText.setTextColor(selectedTextColor);
            } else {
                viewHolder.icon.setSelected(false);
                if (viewHolder.isLocal) {
                    viewHolder.icon.setColorFilter(fullScreen ? Color.WHITE : normalTextColor);
                }
                // textColor is updated here as a side effect; the disabled branch below reuses the
                // last value.
                textColor = fullScreen ? Color.WHITE : normalTextColor;
                viewHolder.nameText.setTextColor(textColor);
            }
            viewHolder.editingTip.setVisibility(View.GONE);
        } else {
            viewHolder.icon.setSelected(false);
        }
        String category = filterInfo.getCategory();
        if (filterInfo != null) {
            if (filterInfo.isSubCategory()) {
                // Sub-category rows never show download progress.
                viewHolder.resetItemState();
            } else {
                if (downloadStatusById.containsKey(filterInfo.getResourceId())) {
                    Integer id2 = downloadStatusById.get(filterInfo.getResourceId());
                    // A null status is drawn as undownloaded, which like downloaded leaves the
                    // reset state.
                    int downloadState = id2 == null ? FilterViewHolder.DOWNLOAD_STATE_UNDOWNLOADED : id2;
                    viewHolder.resetItemState();
                    switch (downloadState) {
                        // Failed download: full-opacity icon with the retry icon showing.
                        case FilterViewHolder.DOWNLOAD_STATE_DOWNLOAD_FAILED_RETRY:
                            viewHolder.icon.setAlpha(1.0f);
                            viewHolder.loadingBar.setVisibility(View.GONE);
                            viewHolder.refreshIcon.setVisibility(View.VISIBLE);
                            break;
                        // Preparing: half-opacity icon with the spinner showing, which matches the
                        // state a click sets before the download starts.
                        case FilterViewHolder.DOWNLOAD_STATE_DOWNLOAD_PREPARING:
                            viewHolder.icon.setAlpha(0.5f);
                            viewHolder.loadingBar.setVisibility(View.VISIBLE);
                            viewHolder.refreshIcon.setVisibility(View.GONE);
                            break;
                        case FilterViewHolder.DOWNLOAD_STATE_DOWNLOADED:
                            viewHolder.resetItemState();
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        if (filterInfo.isSubCategory()){
            //这里用这个来控制是否显示，妆容里可能有空项，也有不选中的项
            if (!EffectUtils.isMakeupId(selectedIdByCategory.get(category))){
                viewHolder.editingTip.setVisibility(View.VISIBLE);
            }else {
                viewHolder.editingTip.setVisibility(View.GONE);
            }
        }


        // Disabled rows clear enabled, so a click only posts a conflict tip and the touch handler
        // skips its dimming. The highlight and tip are also cleared.
        if (disabled) {
            viewHolder.enabled = false;
            viewHolder.icon.setSelected(false);
            viewHolder.editingTip.setVisibility(View.GONE);
            viewHolder.contentLayout.setAlpha(0.27f);
            viewHolder.nameText.setAlpha(0.5f);
            viewHolder.nameText.setTextColor(textColor);
        } else {
            viewHolder.enabled = true;
            viewHolder.contentLayout.setAlpha(1.0f);
            viewHolder.nameText.setAlpha(1.0f);
        }

    }

    @Override
    public int getItemCount() {
        // Comes from mItemCount, not filterInfos.length, so the zero set during a swap hides all
        // rows.
        return mItemCount;
    }

    /**
     * The flag changes at once, but the redraw is posted to the main looper.
     */
    public final void setDisabled(boolean disabled) {
        this.disabled = disabled;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    final void setFilterInfos(FilterInfo[] filterInfos) {
        synchronized (mDataLock) {
            this.filterInfos = filterInfos;
        }
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the stable id, so a row's id stays the same across content swaps.
        return position;
    }

    /**
     * Caches the row's views plus per-bind flags. isLocal and isBuiltIn come from the icon choice
     * in onBindViewHolder; enabled comes from the disabled state.
     */
    final class FilterViewHolder extends RecyclerView.ViewHolder {

        OnTouchRelativeLayout itemContainer;
        RelativeLayout contentLayout;
        TwoFaceIcon icon;
        ProgressBar loadingBar;
        ImageView refreshIcon;
        TextView nameText;
        ImageView editingTip;
        boolean isBuiltIn;
        boolean isLocal;
        boolean enabled = true;

        /**
         * Status codes kept in downloadStatusById. ItemClickListener also handles codes 1, 4 and
         * 5.
         */
        static final int DOWNLOAD_STATE_UNDOWNLOADED = 0;
        static final int DOWNLOAD_STATE_DOWNLOAD_FAILED_RETRY = 2;
        static final int DOWNLOAD_STATE_DOWNLOADED = 3;
        static final int DOWNLOAD_STATE_DOWNLOAD_PREPARING = 6;

        public FilterViewHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.rl_beauty_item);
            contentLayout = itemView.findViewById(R.id.rl_filter_item_content);
            icon = itemView.findViewById(R.id.iv_filter_item_icon);
            refreshIcon = itemView.findViewById(R.id.iv_filter_item_icon_refresh);
            nameText = itemView.findViewById(R.id.tv_filter_item_name);
            loadingBar = itemView.findViewById(R.id.pb_filter_item_loading);
            editingTip = itemView.findViewById(R.id.iv_editing_tip);
            itemContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Press dimming applies only to enabled, clickable local rows that are not
                    // built-in. Returning false lets the click listener still fire.
                    if (isLocal && !isBuiltIn && itemContainer.isClickable() && enabled) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                icon.setAlpha(0.5f);
                                nameText.setAlpha(0.5f);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                icon.setAlpha(1.0f);
                                nameText.setAlpha(1.0f);
                                break;

                        }
                    }
                    return false;
                }
            });
        }

        /**
         * Clears download visuals: full-opacity icon, no spinner and no retry icon.
         */
        void resetItemState() {
            icon.setAlpha(1.0f);
            loadingBar.setVisibility(View.GONE);
            refreshIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Created on every bind with the row's position and FilterInfo at that time, so a rebind
     * replaces it with current values.
     */
    final class ItemClickListener implements View.OnClickListener {

        int position;
        FilterViewHolder holder;
        FilterInfo filterInfo;
        long resourceId;

        ItemClickListener(FilterViewHolder holder, int position, FilterInfo filterInfo) {
            this.position = position;
            this.holder = holder;
            this.filterInfo = filterInfo;
            resourceId = filterInfo.getResourceId();
        }

        @Override
        public void onClick(View view) {
            // Both bus events go out for every tap, disabled rows included.
            EventBus.INSTANCE.post(new BeautyItemClickEvent());
            EventBus.INSTANCE.post(new BeautyItemClickFollowUpEvent());
            // A disabled row only posts a tip and does nothing else. The tip names an effect
            // conflict, or a filter conflict, using the middleware that GlobalConfig has chosen.
            if (!holder.enabled) {
                String tips;
                // Whether the effect conflict is shown is read from EffectStateCache or
                // EffectStateStore, depending on GlobalConfig.primaryMode.
                if (GlobalConfig.primaryMode ? EffectStateCache.innerMutex
                        : EffectStateStore.innerMutex) {
                    tips = mContext.getString(R.string.str_beauty_confilct_with_effect);
                } else {
                    // With no effect conflict, a delay value other than -413 adds the effect to
                    // the filter conflict message.
                    tips = (GlobalConfig.primaryMode ? GlobalConfig.delayTime : GlobalConfig.lastDelayTime) != -413L
                            ? mContext.getString(R.string.str_beauty_confilct_with_effect_and_filter)
                            : mContext.getString(R.string.str_beauty_conflict_with_filter);
                }
                ShowTipsEvent event = new ShowTipsEvent(tips, 2000);
                EventBus.INSTANCE.post(event);
                return;
            }

            // A tap on a makeup sub-category row only opens that category through the listener.
            if (EffectUtils.isMakeupCategory(filterInfo.getCategory()) && filterInfo.isSubCategory()) {
                listener.onSubCategoryClick(filterInfo.getCategory());
                return;
            }
            // Rows with no known status ignore taps; preparing rows also ignore them, so a
            // download is not started twice.
            if (downloadStatusById.get(resourceId) == null) {
                return;
            }
            int downloadLevel = downloadStatusById.get(resourceId);

            if (downloadLevel == FilterViewHolder.DOWNLOAD_STATE_DOWNLOAD_PREPARING) {
                return;
            }
            // Status 1 is only marked preparing and redrawn; no download task is posted for it.
            if (downloadLevel == 1) {
                downloadStatusById.put(resourceId, FilterViewHolder.DOWNLOAD_STATE_DOWNLOAD_PREPARING);
                notifyItemChanged(position);
            } else if (downloadLevel == FilterViewHolder.DOWNLOAD_STATE_UNDOWNLOADED
                    || downloadLevel == 4
                    || downloadLevel == 5
                    || downloadLevel == FilterViewHolder.DOWNLOAD_STATE_DOWNLOAD_FAILED_RETRY) {
                // The row is marked preparing and redrawn first. The FilterInfo then gets the
                // status from before the tap, and a high-priority load task is posted for it.
                downloadStatusById.put(resourceId, FilterViewHolder.DOWNLOAD_STATE_DOWNLOAD_PREPARING);
                notifyItemChanged(position);
                filterInfo.setDownloadStatus(downloadLevel);
                FilterLoadManager.InstanceHolder.INSTANCE.postHighLevelTask(filterInfo);
            }
            // This is reached only when the status was downloaded at tap time, since the branches
            // above set preparing. A tap that starts a download therefore selects nothing.
            if (downloadStatusById.get(resourceId) == FilterViewHolder.DOWNLOAD_STATE_DOWNLOADED) {
                // 下载完成后，设置当前选中的滤镜
                holder.resetItemState();
                if (listener != null) {
                    boolean exist = false;
                    // exist is true when this id is already the category's selection, so a
                    // repeated tap selects again but is not reported again.
                    if (selectedIdByCategory.containsKey(mCategory) && selectedIdByCategory.get(mCategory) == resourceId) {
                        exist = true;
                    }
                    selectedIdByCategory.put(mCategory, resourceId);
                    listener.onFilterSelected(position, filterInfos[position]);
                    if (!exist) {
                        FilterReport.reportFilterItemClick(filterInfos[position]);
                    }
                }
                // Rebinds every row so the highlight moves from the previous selection to this
                // one.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * onFilterSelected gets the tapped row's position and its FilterInfo; onSubCategoryClick gets
     * the tapped row's category name.
     */
    public interface FilterSelectListener {
        void onFilterSelected(int pos, FilterInfo filterInfo);

        void onSubCategoryClick(String subCategory);
    }

}
