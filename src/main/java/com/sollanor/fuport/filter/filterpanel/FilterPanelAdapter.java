/*
 * Drives the filter strip: row 0, then a collection area of collectedList.size() rows, then the
 * remaining filters. refreshData takes visibleList and collectedList from FilterDataCenter,
 * rebuildItems wraps them into items and labelIdMap, and loadDownloadStatus reads download states
 * from FilterStorage; refreshRunnable runs these steps in that order. Taps go to onItemClick,
 * which either starts or waits on a download or applies the filter. Long presses add a filter to
 * or remove it from the collection through the data center. Full redraws go through
 * notifyDataChanged, which posts to the main thread and backs off while the RecyclerView is
 * computing layout.
 */
package com.sollanor.fuport.filter.filterpanel;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.common.effectstg.EffectStgManager;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.storage.SettingsStore.CameraPrefs;
import com.sollanor.fuport.common.utlis.AccessibilityHelper;
import com.sollanor.fuport.filter.data.FilterLoadManager;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.db.DefaultFilterLocator;
import com.sollanor.fuport.filter.db.FilterStorage;
import com.sollanor.fuport.filter.filterpanel.item.FilterItem;
import com.sollanor.fuport.filter.filterpanel.item.FilterPanelItem;
import com.sollanor.fuport.filter.report.FilterReport;
import com.sollanor.fuport.libfilter.R;
import com.sollanor.fuport.uimodule.view.CollectionImageView;
import com.sollanor.fuport.uimodule.view.ShadowDrawable;
import com.sollanor.fuport.uimodule.view.TwoFaceIcon;
import com.lm.components.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class FilterPanelAdapter extends RecyclerView.Adapter implements FilterDataListener {
  private final int headerType = 0;

  private int itemType = 1;

  int selectedTextColor;

  private boolean filterDisabled;

  /**
   * Maps resource id to download status. loadDownloadStatus and onFilterUpdated fill it, and
   * onItemClick sets the in-progress value 6 when it starts a download; entries are overwritten,
   * never removed.
   */
  HashMap<Long, Integer> downloadStatusMap = new HashMap<>();

  /**
   * Read once at construction; it picks placeholders, divider colour and the shadow background in
   * onBindViewHolder.
   */
  boolean isDarkMode = GlobalConfig.isIdle();

  /**
   * Name colour for unselected rows; the constructor sets it to LIGHT_SHADOW_COLOR.
   */
  int textColor;

  FilterPanelCallback callback;

  public static final int DARK_SHADOW_COLOR = Color.parseColor("#66000000");

  public static final int LIGHT_SHADOW_COLOR = Color.parseColor("#b2FFFFFF");

  /**
   * Stays null until rebuildItems first runs, so getItemCount and binding need refreshData or
   * rebuildItems to have been called first.
   */
  List<FilterItem> items;

  /**
   * Maps each label id to the resource id of the first filter carrying it; collection-area rows
   * are filed under FilterPanelConstants.noGroupId, so that key points at the first collected
   * filter.
   */
  public LongSparseArray<Long> labelIdMap = new LongSparseArray<>();

  Handler mUiHandler;

  Context mContext;

  RecyclerView recyclerView;

  /**
   * Counts deferred notifyDataChanged attempts; it is shared by all pending retries and reset to 0
   * only when they give up.
   */
  int retryCount = 0;

  public List<FilterInfo> filterList = new ArrayList<>();

  public List<FilterInfo> collectedList = new ArrayList<>();

  /**
   * Order matters: loadDownloadStatus reads the filterList that refreshData just set, and the
   * redraw comes last so rows see both.
   */
  private final Runnable refreshRunnable = new Runnable() {
      @Override
      public final void run() {
        FilterPanelAdapter.this.refreshData();
        FilterPanelAdapter.this.loadDownloadStatus();
        FilterPanelAdapter.this.notifyDataChanged();
      }
    };

  public interface FilterPanelCallback {
    void onCollectionChanged();

    void onItemSelected(int param1Int);
  }

  final class ItemViewHolder extends RecyclerView.ViewHolder {
    View dividerView;

    CollectionImageView collectionIcon;

    ImageView refreshIcon;

    ProgressBar loadingBar;

    TwoFaceIcon iconView;

    TextView nameView;

    RelativeLayout dividerLayout;

    RelativeLayout contentLayout;

    int position;

    public ItemViewHolder(View param1View) {
      super(param1View);
      this.contentLayout = (RelativeLayout)param1View.findViewById(R.id.rl_filter_panel_item_content);
      this.iconView = (TwoFaceIcon)param1View.findViewById(R.id.iv_filter_panel_item_content);
      this.nameView = (TextView)param1View.findViewById(R.id.tv_filter_panel_item_content);
      this.dividerLayout = (RelativeLayout)param1View.findViewById(R.id.rl_filter_panel_item_divider);
      this.dividerView = param1View.findViewById(R.id.view_filter_divider);
      this.collectionIcon = (CollectionImageView)param1View.findViewById(R.id.iv_filter_collection);
      this.refreshIcon = (ImageView)param1View.findViewById(R.id.iv_filter_panel_item_refresh);
      this.loadingBar = (ProgressBar)param1View.findViewById(R.id.pb_filter_panel_item_loading);
      // The name keeps its space but is not drawn.
      this.nameView.setVisibility(View.INVISIBLE);
    }

    /**
     * Both state methods reset alpha and the refresh and loading indicators, which a recycled
     * holder would otherwise keep from its last bind.
     */
    final void showNormalState() {
      this.iconView.setAlpha(1.0F);
      this.nameView.setAlpha(1.0F);
      this.refreshIcon.setVisibility(View.GONE);
      this.loadingBar.setVisibility(View.GONE);
    }

    final void showRefreshState() {
      this.iconView.setAlpha(1.0F);
      this.nameView.setAlpha(1.0F);
      this.refreshIcon.setVisibility(View.VISIBLE);
      this.loadingBar.setVisibility(View.GONE);
    }
  }

  final class ItemClickListener implements View.OnClickListener {
    FilterInfo filterInfo;

    int position;

    boolean isCollectionArea;

    /**
     * Captures the filter and its area flag at bind time, so the click acts on what this row
     * showed when it was bound.
     */
    ItemClickListener(int param1Int, FilterPanelItem param1FilterPanelItem) {
      this.position = param1Int;
      this.filterInfo = param1FilterPanelItem.getFilterInfo();
      this.isCollectionArea = param1FilterPanelItem.isCollectionAreaItem();
    }

    @Override
    public final void onClick(View param1View) {
      // The selection report is sent even when onItemClick only starts a download or ignores the
      // tap.
      FilterPanelAdapter.this.onItemClick(this.position, this.filterInfo, this.isCollectionArea);
      FilterReport.reportFilterSelect(this.filterInfo, "user");
    }
  }

  final class ItemLongClickListener implements View.OnLongClickListener {
    int position;

    ItemViewHolder holder;

    FilterInfo filterInfo;

    long resourceId;

    boolean isCollectionArea;

    ItemLongClickListener(ItemViewHolder param1ItemViewHolder, int param1Int, FilterPanelItem param1FilterPanelItem) {
      this.position = param1Int;
      this.holder = param1ItemViewHolder;
      this.filterInfo = param1FilterPanelItem.getFilterInfo();
      this.resourceId = this.filterInfo.getResourceId();
      this.isCollectionArea = param1FilterPanelItem.isCollectionAreaItem();
    }

    /**
     * A collection time of 0 or less means the filter is not collected, so the press collects it;
     * otherwise it removes it. In both branches the data center changes first, refreshData then
     * rebuilds items, and the row notifications are sent against the rebuilt list.
     */
    @Override
    public final boolean onLongClick(View param1View) {
      // Every long press clears the setting for the collection tip.
      CameraPrefs.INSTANCE.setInt("sys_need_show_filter_collection_tip", 0);
      if (this.filterInfo.getCollectionTime() <= 0L) {
        this.holder.collectionIcon.show(true);
        FilterInfo filterInfo1 = this.filterInfo;
        filterInfo1.setCollectionTime(System.currentTimeMillis());
        filterInfo1.resetMask();
        (new FilterInfo()).copy(filterInfo1);
        FilterDataCenter.getInstance().filterPanel.addCollectedFilter(filterInfo1);
        FilterPanelAdapter filterPanelAdapter1 = FilterPanelAdapter.this;
        filterPanelAdapter1.refreshData();
        // The new collected row is reported at position 1, the first slot of the collection area,
        // and every later row is marked changed because its position shifted.
        filterPanelAdapter1.notifyItemInserted(1);
        filterPanelAdapter1.notifyItemRangeChanged(1, filterPanelAdapter1.getItemCount() - 1);
        FilterDataCenter.getInstance().filterPanel.notifyOthers(filterPanelAdapter1);
        FilterReport.reportCollectFilter(this.resourceId, this.filterInfo.getName());
        if (FilterPanelAdapter.this.callback != null) {
          this.filterInfo.getResourceId();
          FilterPanelAdapter.this.callback.onCollectionChanged();
        }
      } else {
        this.holder.collectionIcon.show(false);
        FilterPanelAdapter filterPanelAdapter = FilterPanelAdapter.this;
        FilterInfo filterInfo1 = this.filterInfo;
        // Looked up before removal, because after refreshData the collection-area row is gone;
        // findPosition returns 0 when nothing matches.
        int i = filterPanelAdapter.findPosition(filterInfo1.getResourceId(), true);
        FilterDataCenter.getInstance().filterPanel.removeCollectedFilter(filterInfo1.getResourceId());
        FilterPanelAdapter filterPanelAdapter1 = FilterPanelAdapter.this;
        filterPanelAdapter1.refreshData();
        filterPanelAdapter1.notifyItemRemoved(i);
        // Redraws the same filter's row in the regular area as well, since its badge is drawn from
        // getCollectionTime.
        filterPanelAdapter1.notifyItemChanged(filterPanelAdapter1.findPosition(filterInfo1.getResourceId(), false));
        // Marks every row from the removed position to the end as changed, because their positions
        // and the divider position move back by one.
        filterPanelAdapter1.notifyItemRangeChanged(i, filterPanelAdapter1.getItemCount() - i);
        FilterDataCenter.getInstance().filterPanel.notifyOthers(filterPanelAdapter1);
        FilterReport.reportCollectFilterCancel(this.resourceId, this.filterInfo.getName());
        // The selected filter was taken out of the collection: fall back to another filter
        if (this.resourceId == FilterDataCenter.getInstance().filterPanel.getSelectedFilterId() && FilterDataCenter.getInstance().filterPanel.isUsingCollectedFilter())
          FilterPanelAdapter.this.mUiHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                  int i = DefaultFilterLocator.findDefaultFilterIndex(FilterPanelAdapter.this.filterList, FilterPanelAdapter.ItemLongClickListener.this.resourceId);
                  if (i == -1) {
                    FilterPanelAdapter.this.onItemClick(0, FilterPanelAdapter.this.filterList.get(0), false);
                  } else {
                    FilterPanelAdapter.this.onItemClick(i, FilterPanelAdapter.this.filterList.get(i), false);
                  }
                }
              },  300L);
      }
      // Returning true consumes the long click, so no click follows it.
      this.holder.itemView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
      return true;
    }
  }

  /**
   * The effect id comes from GlobalConfig and depends on monochrome style. Filters are disabled
   * when that effect reports isFilterable 0, and an unknown effect leaves them enabled. The view
   * is redrawn only when the state flips.
   */
  public final boolean refreshFilterableState() {
    long effectId = !FilterDataCenter.getInstance().state.isMainSet ? GlobalConfig.lastDelayTime : GlobalConfig.delayTime;
    boolean oldValue = this.filterDisabled;
    EffectInfo info = EffectStgManager.getInstance().getEffect(effectId);
    if (info != null) {
      this.filterDisabled = (info.getIsFilterable() == 0);
    } else {
      this.filterDisabled = false;
    }
    // Goes through notifyDataChanged, so the redraw is posted rather than run immediately.
    if (oldValue != this.filterDisabled)
      notifyDataChanged();
    return this.filterDisabled;
  }

  public FilterPanelAdapter(RecyclerView param1RecyclerView, Context param1Context, FilterPanelCallback param1FilterPanelCallback) {
    this.recyclerView = param1RecyclerView;
    this.mContext = param1Context;
    // Bound to the main looper, so every post in this class runs on the main thread.
    this.mUiHandler = new Handler(Looper.getMainLooper());
    this.callback = param1FilterPanelCallback;
    this.textColor = LIGHT_SHADOW_COLOR;
    this.selectedTextColor = -1;
    // With stable ids, RecyclerView matches rows across notifyDataSetChanged by getItemId, which
    // each item supplies.
    setHasStableIds(true);
  }

  /**
   * Clears and refills items in place. For example, with five filters and two collected, positions
   * 1 and 2 are collection-area items filed under noGroupId, while positions 0, 3 and 4 are filed
   * under their own label ids; each label keeps only the first resource id seen.
   */
  public final void rebuildItems() {
    if (this.items == null)
      this.items = new ArrayList<>();
    this.items.clear();
    this.labelIdMap.clear();
    for (int i = 0; i < this.filterList.size(); i++) {
      FilterInfo filterInfo = this.filterList.get(i);
      FilterPanelItem item = new FilterPanelItem(filterInfo);
      // Positions 1..collectedList.size() form the collection area
      if (i > 0 && i <= this.collectedList.size())
        item.setIsCollectedAreaItem(true);
      this.items.add(item);
      long labelId = filterInfo.getLabelId();
      if (i > 0 && i <= this.collectedList.size())
        labelId = FilterPanelConstants.noGroupId;
      if (this.labelIdMap.get(labelId) == null)
        this.labelIdMap.put(labelId, Long.valueOf(filterInfo.getResourceId()));
    }
  }

  /**
   * Asks FilterStorage for the stored records of every visible resource id and copies each
   * record's download status; ids the store does not return keep any earlier entry.
   */
  public final void loadDownloadStatus() {
    List<Long> arrayList = new ArrayList();
    Iterator<FilterInfo> iterator = this.filterList.iterator();
    while (iterator.hasNext())
      arrayList.add(Long.valueOf(iterator.next().getResourceId()));
    for (FilterInfo filterInfo : FilterStorage.InstanceHolder.instance.getFiltersByIds(arrayList))
      this.downloadStatusMap.put(Long.valueOf(filterInfo.getResourceId()), Integer.valueOf(filterInfo.getDownloadStatus()));
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == FilterPanelConstants.itemViewType) {
      View view = LayoutInflater.from(this.mContext).inflate(R.layout.filter_panel_item, parent, false);
      return new ItemViewHolder(view);
    }
    return null;
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof ItemViewHolder) {
      View.OnLongClickListener onLongClickListener;
      ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
      // The cast is unconditional, so every item bound to an ItemViewHolder must be a
      // FilterPanelItem.
      FilterPanelItem filterPanelItem = (FilterPanelItem)this.items.get(position);
      itemViewHolder.position = position;
      int i = (int)FuCore.mContext.getResources().getDimension(R.dimen.filter_item_padding_shadow);
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)itemViewHolder.contentLayout.getLayoutParams();
      // Only the first row gets the shadow padding as its left margin; other rows reset it to 0
      // because holders are reused.
      layoutParams.leftMargin = (position == 0) ? i : 0;
      itemViewHolder.contentLayout.setLayoutParams(layoutParams);
      RelativeLayout relativeLayout = itemViewHolder.dividerLayout;
      // The divider shows on the first row after the collection area; with two collected filters
      // that is position 3. The values 0 and 8 are View.VISIBLE and View.GONE.
      relativeLayout.setVisibility((this.collectedList.size() + 1 == position) ? 0 : 8);
      FilterInfo filterInfo = filterPanelItem.getFilterInfo();
      long resourceId;
      if (filterInfo != null) {
        resourceId = filterInfo.getResourceId();
      } else {
        resourceId = position;
      }
      itemViewHolder.nameView.setText(filterInfo.getDisplayName());
      CollectionImageView collectionImageView = itemViewHolder.collectionIcon;
      // The badge shows whenever the filter has a positive collection time, in either area.
      collectionImageView.setVisibility((filterInfo.getCollectionTime() > 0L) ? 0 : 8);
      long effectId = filterInfo.getResourceId();
      String directory = FilterDataCenter.getInstance().state.getPrefix();
      // Both icon URLs are the data center's prefix joined to the filter's icon names, and
      // TwoFaceIcon receives both.
      String iconUrl = directory + filterInfo.getIcon();
      String selIconUrl = directory + filterInfo.getIconSelected();
      itemViewHolder.iconView.setTag(R.id.filter_id_key, Long.valueOf(effectId));
      boolean usingCollected = FilterDataCenter.getInstance().filterPanel.isUsingCollectedFilter();
      boolean bool;
      // Selected only in the area (collection or regular) the filter was applied from
      if (effectId == FilterDataCenter.getInstance().filterPanel.getSelectedFilterId()
          && (usingCollected && position != 0 && position <= this.collectedList.size()
              || !usingCollected && (position == 0 || position > this.collectedList.size()))) {
        bool = true;
      } else {
        bool = false;
      }
      itemViewHolder.iconView.setSelected(bool);
      itemViewHolder.nameView.setTextColor(bool ? this.selectedTextColor : this.textColor);
      if (this.isDarkMode) {
        itemViewHolder.iconView.setPlaceHolder(R.drawable.ic_filter_place_holder_b);
      } else {
        itemViewHolder.iconView.setPlaceHolder(R.drawable.ic_filter_place_holder_w);
      }
      itemViewHolder.dividerView.setBackgroundColor(this.isDarkMode ? Color.WHITE : Color.BLACK);
      itemViewHolder.iconView.setUrls(iconUrl, selIconUrl);
      // Resets the indicators before the switch, so rows with no stored status, status 3 or an
      // unlisted value render normally.
      itemViewHolder.showNormalState();
      if (this.downloadStatusMap.get(Long.valueOf(filterInfo.getResourceId())) != null)
        switch (this.downloadStatusMap.get(Long.valueOf(filterInfo.getResourceId())).intValue()) {
          case 2:
            itemViewHolder.showRefreshState();
            break;
          case 3:
            itemViewHolder.showNormalState();
            break;
          case 4:
            itemViewHolder.showRefreshState();
            break;
          case 5:
            itemViewHolder.showRefreshState();
            break;
          case 6:
            // Download in progress
            itemViewHolder.iconView.setAlpha(0.5F);
            itemViewHolder.nameView.setAlpha(0.5F);
            itemViewHolder.refreshIcon.setVisibility(View.GONE);
            itemViewHolder.loadingBar.setVisibility(View.VISIBLE);
            break;
          default:
            break;
        }
      if (isDarkMode) {
        ViewCompat.setBackground(itemViewHolder.contentLayout, null);
      } else {
        View view = itemViewHolder.contentLayout;
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 6 dp at density
        // 2.75 gives 16.5 + 0.5 = 17.
        int shadowRadius = (int)(DisplayUtils.dpToPx(6.0F) + 0.5F);
        i = ContextCompat.getColor(this.mContext, R.color.black_tenth_percent);
        ShadowDrawable.Builder builder = new ShadowDrawable.Builder();
        builder.mShapeRadius = 0;
        builder.mShadowColor = i;
        builder.mShadowRadius = shadowRadius;
        builder.mOffsetX = 0;
        builder.mOffsetY = 0;
        ShadowDrawable backgroundDrawable = new ShadowDrawable(builder.mShape, builder.mBgColor, builder.mShapeRadius, builder.mShadowColor, builder.mShadowRadius, builder.mOffsetX, builder.mOffsetY, (byte) 0);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, backgroundDrawable);
      }
      // While disabled, both listeners are dropped so a recycled holder cannot fire them, and the
      // description gets the "collection" prefix.
      if (this.filterDisabled) {
        itemViewHolder.contentLayout.setClickable(false);
        itemViewHolder.contentLayout.setAlpha(0.5F);
        itemViewHolder.contentLayout.setOnClickListener(null);
        itemViewHolder.contentLayout.setOnLongClickListener(null);
        AccessibilityHelper.setContentDescription(itemViewHolder.contentLayout, "collection" + resourceId);
      } else {
        itemViewHolder.contentLayout.setClickable(true);
        itemViewHolder.contentLayout.setAlpha(1.0F);
        itemViewHolder.contentLayout.setOnClickListener(new ItemClickListener(position, filterPanelItem));
        // Row 0 gets no long-click listener, so it can never be added to or removed from the
        // collection here.
        if (position != 0) {
          onLongClickListener = new ItemLongClickListener(itemViewHolder, position, filterPanelItem);
        } else {
          onLongClickListener = null;
        }
        itemViewHolder.contentLayout.setOnLongClickListener(onLongClickListener);
        AccessibilityHelper.setContentDescription(itemViewHolder.contentLayout, String.valueOf(resourceId));
      }
    }
  }

  @Override
  public final int getItemCount() {
    return this.items.size();
  }

  @Override
  public final long getItemId(int position) {
    return this.items.get(position).getItemId();
  }

  @Override
  public final int getItemViewType(int position) {
    return this.items.get(position).getType();
  }

  /**
   * Returns the first FilterPanelItem with this resource id inside the requested area: positions
   * 1..collectedList.size() when inCollection, later positions otherwise, so row 0 never matches.
   * A miss returns 0. Example with two collected: a resource at positions 2 and 5 gives 2 with
   * inCollection and 5 without.
   */
  public final int findPosition(long resourceId, boolean inCollection) {
    int i = 0;
    int j = 0;
    while (true) {
      if (j < this.items.size()) {
        FilterItem filterItem = this.items.get(j);
        if (filterItem instanceof FilterPanelItem && filterItem.getFilterInfo().getResourceId() == resourceId && (
          (inCollection && j > 0 && j <= this.collectedList.size()) || (!inCollection && j > this.collectedList.size()))) {
          i = j;
          break;
        }
        j++;
        continue;
      }
      break;
    }
    return i;
  }

  /**
   * Status 6 ignores the tap. Status 1 only marks the row 6 and redraws it. Statuses 0, 2, 4 and 5
   * mark it 6, redraw it and post the filter through postHighLevelTask. Any other status, or none,
   * applies the filter, reports the position to the callback and redraws everything.
   */
  final void onItemClick(int position, FilterInfo filterInfo, boolean collected) {
    long resourceId = filterInfo.getResourceId();
    if (this.downloadStatusMap.get(Long.valueOf(resourceId)) != null) {
      int dlStatus = this.downloadStatusMap.get(Long.valueOf(resourceId)).intValue();
      if (dlStatus == 6)
        return;
      if (dlStatus == 1) {
        this.downloadStatusMap.put(Long.valueOf(resourceId), Integer.valueOf(6));
        notifyItemChanged(position);
        return;
      }
      if (dlStatus == 2 || dlStatus == 5 || dlStatus == 4 || dlStatus == 0) {
        this.downloadStatusMap.put(Long.valueOf(resourceId), Integer.valueOf(6));
        notifyItemChanged(position);
        FilterLoadManager.InstanceHolder.INSTANCE.postHighLevelTask(filterInfo);
        return;
      }
    }
    // collected is the area flag the click listener captured; the long-click fallback passes
    // false.
    FilterDataCenter.getInstance().applyFilter(filterInfo, collected, true);
    this.callback.onItemSelected(position);
    notifyDataChanged();
  }

  @Override
  public final void onDataChanged() {
    boolean flg = false;
    // Compares against the main looper's thread to decide between running the refresh now and
    // posting it.
    if (Thread.currentThread() == this.mUiHandler.getLooper().getThread())
      flg = true;
    if (flg) {
      this.refreshRunnable.run();
    } else {
      this.mUiHandler.post(this.refreshRunnable);
    }
  }

  @Override
  public final void onFilterUpdated(FilterInfo filterInfo, long flags, boolean isCollected) {
    // Only updates with bit 0x10 set are handled. The status is taken from the passed FilterInfo
    // rather than storage, and only that filter's row in the given area is redrawn.
    if ((flags & 0x10L) > 0L) {
      refreshData();
      this.downloadStatusMap.put(Long.valueOf(filterInfo.getResourceId()), Integer.valueOf(filterInfo.getDownloadStatus()));
      notifyItemChanged(findPosition(filterInfo.getResourceId(), isCollected));
    }
  }

  final void refreshData() {
    // Keeps the data center's own list objects rather than copies, then rebuilds items from them.
    this.filterList = FilterDataCenter.getInstance().filterPanel.visibleList;
    this.collectedList = FilterDataCenter.getInstance().filterPanel.collectedList;
    rebuildItems();
  }

  /**
   * Even on the main thread the full redraw is posted, so it runs after the current call returns.
   * While layout is computing, each delayed try increments retryCount: tries 1 to 3 call back
   * here, and the fourth resets the count to 0 and stops. That gives at most three retries, 100 ms
   * apart.
   */
  public final void notifyDataChanged() {
    // While the RecyclerView computes its layout, retry later, at most three times
    if (this.recyclerView.isComputingLayout()) {
      this.mUiHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
              FilterPanelAdapter filterPanelAdapter = FilterPanelAdapter.this;
              filterPanelAdapter.retryCount = filterPanelAdapter.retryCount + 1;
              if (FilterPanelAdapter.this.retryCount > 3) {
                FilterPanelAdapter.this.retryCount = 0;
                return;
              }
              FilterPanelAdapter.this.notifyDataChanged();
            }
          },100L);
      return;
    }
    this.mUiHandler.post(new Runnable() {
          @Override
          public final void run() {
            FilterPanelAdapter.this.notifyDataSetChanged();
          }
        });
  }
}
