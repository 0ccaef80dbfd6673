/*
 * Backs the filter management list. It flattens the data manager's collected and full filter lists
 * into one row list with group headers and a trailing empty row. It binds each row's icon,
 * visibility, collection and download state, and turns taps into show, hide, collect, uncollect,
 * select and drag-reorder actions. Most actions first write to FilterDataCenter's filterPanel;
 * reloadFromData then re-points allFilters and collectedFilters at its lists and rebuilds items,
 * and only after that are RecyclerView notifications sent. downloadStatuses caches per-resource
 * status from FilterStorage and is read by both binding and selectFilter.
 */
package com.sollanor.fuport.filter.filterpanel.manage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.os.Looper;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.filter.FilterDownloadProcessor;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.db.DefaultFilterLocator;
import com.sollanor.fuport.filter.db.FilterStorage;
import com.sollanor.fuport.filter.filterpanel.FilterDataListener;
import com.sollanor.fuport.filter.filterpanel.FilterPanelConstants;
import com.sollanor.fuport.filter.filterpanel.FilterPanelDataManager;
import com.sollanor.fuport.filter.filterpanel.item.AddItem;
import com.sollanor.fuport.filter.filterpanel.item.FilterItem;
import com.sollanor.fuport.filter.filterpanel.item.FilterPanelItem;
import com.sollanor.fuport.filter.report.FilterReport;
import com.sollanor.fuport.filter.view.swipe.Draggable;
import com.sollanor.fuport.filter.view.swipe.DragListener;
import com.sollanor.fuport.libfilter.R;
import com.sollanor.fuport.uimodule.image.FuImageView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ManageAdapter extends RecyclerView.Adapter
        implements FilterDataListener, DragRangeProvider {
    Context mContext;
    Handler mUiHandler;
    /**
     * Maps resource id to the download status read from FilterStorage or set by selectFilter; an
     * id with no entry shows neither refresh nor loading indicator, and selectFilter applies such
     * a filter directly.
     */
    HashMap<Long, Integer> downloadStatuses;
    private RecyclerView recyclerView;
    private final int typeItem;
    private final int typeGroup;
    List<FilterInfo> collectedFilters;
    List<FilterInfo> allFilters;
    /**
     * Set by onItemMove whenever a swap happens and cleared in onDragEnd, so other listeners are
     * notified once per drag rather than once per step.
     */
    boolean moved;
    /**
     * Flat row model built by rebuildItems; getItemCount adds one row past its end, so position
     * items.size() is valid and means the empty footer.
     */
    List<FilterItem> items;
    final DragListener dragListener;
    /**
     * Target icon width in pixels; the image listener scales each loaded image so its width
     * matches this value.
     */
    float imageSize;
    ManageCallback manageCallback;

    public ManageAdapter(RecyclerView recyclerView, Context context, DragListener listener, ManageCallback callback) {
        this.typeItem = 1;
        this.typeGroup = 2;
        allFilters = new ArrayList<>();
        collectedFilters = new ArrayList<>();
        downloadStatuses = new HashMap<>();
        this.recyclerView = recyclerView;
        mContext = context;
        mUiHandler = new Handler(Looper.getMainLooper());
        dragListener = listener;
        manageCallback = callback;
        // Stable ids require getItemId to be unique per row: filter rows use their item id, the
        // two headers use secondMaxId and thirdMaxId, and the trailing row uses 999.
        setHasStableIds(true);
        imageSize = context.getResources().getDimension(R.dimen.filter_manager_item_iv_size);
    }

    /**
     * Replaces both lists by reference, then refreshes statuses for the new allFilters before
     * rebuilding rows; a full notify is used because row count and order may change arbitrarily.
     */
    final void updateData(List<FilterInfo> filters, List<FilterInfo> collection) {
        allFilters = filters;
        collectedFilters = collection;
        refreshDownloadStatuses();
        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * Batch-queries storage once for every id in allFilters. Entries are only added or overwritten
     * here, so an id the storage does not return keeps whatever status it had before, including
     * one set by selectFilter.
     */
    final void refreshDownloadStatuses() {
        List<Long> filterIds = new ArrayList<>();
        int len = allFilters.size();
        for (int i = 0; i < len; ++i) {
            filterIds.add(allFilters.get(i).getResourceId());
        }
        List<FilterInfo> dbFilters = FilterStorage.InstanceHolder.instance.getFiltersByIds(filterIds);
        Iterator it = dbFilters.iterator();
        while (it.hasNext()) {
            FilterInfo filter = (FilterInfo)it.next();
            downloadStatuses.put(filter.getResourceId(), filter.getDownloadStatus());
        }
    }

    /**
     * footerViewType rows get the group-title layout and emptyViewType gets the trailing empty
     * layout; any other view type yields a null holder, so getItemViewType must return only these
     * three values.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        if (viewType == FilterPanelConstants.itemViewType) {
            view = LayoutInflater.from(mContext).inflate(R.layout.filter_manage_panel_item, parent, false);
            holder = new ManageAdapter.ItemViewHolder(view);
        } else if (viewType == FilterPanelConstants.footerViewType) {
            view = LayoutInflater.from(mContext).inflate(R.layout.filter_manage_group_item, parent, false);
            holder = new ManageAdapter.GroupViewHolder(view);
        } else if (viewType == FilterPanelConstants.emptyViewType) {
            view = LayoutInflater.from(mContext).inflate(R.layout.filter_manager_group_empty, parent, false);
            holder = new ManageAdapter.EmptyViewHolder(view);
        }

        return holder;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding reads the holder's current adapter position rather than the position argument,
        // and stores it in the holder because the click listeners capture it.
        int adapterPosition = holder.getAdapterPosition();
        ItemViewHolder itemViewHolder;
        if (holder instanceof ItemViewHolder) {
            itemViewHolder = (ItemViewHolder)holder;
            FilterPanelItem panelItem = (FilterPanelItem)items.get(adapterPosition);
            itemViewHolder.position = adapterPosition;
            itemViewHolder.panelItem = panelItem;
            itemViewHolder.filterInfo = panelItem.getFilterInfo();

            itemViewHolder.titleView.setText(itemViewHolder.filterInfo.getDisplayName());

            // Collection-area rows show the adjust handle and no visibility tick; rows in the
            // all-filters area show the tick instead.
            itemViewHolder.collectionAdjustView.setVisibility(
                    panelItem.isCollectionAreaItem() ? View.VISIBLE : View.GONE);
            itemViewHolder.tickView.setVisibility(
                    panelItem.isCollectionAreaItem() ? View.GONE : View.VISIBLE);

            // initialize collection view
            itemViewHolder.collectionView.setImageDrawable(itemViewHolder.filterInfo.getCollectionTime() > 0
                            ? ContextCompat.getDrawable(mContext, R.drawable.ic_manage_collection_sel)
                            : ContextCompat.getDrawable(mContext, R.drawable.ic_manage_collection_nor));

            // The icon URI is the storage prefix from FilterDataCenter state followed by the
            // filter's icon value.
            String icon = FilterDataCenter.getInstance().state.getPrefix()
                    + itemViewHolder.filterInfo.getIcon();
            itemViewHolder.imageView.getHierarchy().setPlaceholderImage(R.drawable.filter_item_placeholder);
            GenericDraweeHierarchy roundingHierarchy = itemViewHolder.imageView.getHierarchy();
            roundingHierarchy.setFailureImage(R.drawable.filter_item_placeholder);
            itemViewHolder.imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
            // A focus point of (0, 0) with FOCUS_CROP anchors cropping at the top-left corner; the
            // placeholder doubles as the failure image, so a failed load looks like an unloaded
            // one.
            PointF focusPoint = new PointF(0.0F, 0.0F);
            com.facebook.common.internal.Preconditions.checkNotNull(focusPoint);
            itemViewHolder.imageView.getHierarchy().setActualImageFocusPoint(focusPoint);
            PipelineDraweeControllerBuilder b = Fresco.newDraweeControllerBuilder();
            b.setControllerListener(itemViewHolder.imageListener);
            DraweeController controller = b.setUri(icon).build();
            itemViewHolder.imageView.setController(controller);

            // Selection depends on both id and area: a filter id can match a row in each area, and
            // only the row in the area currently in use is highlighted.
            boolean isSelected = isItemSelected(adapterPosition, itemViewHolder.filterInfo.getResourceId());
            itemViewHolder.rootLayout.setBackgroundColor(isSelected
                    ? ContextCompat.getColor(mContext, R.color.filter_panel_item_selecte)
                    : Color.WHITE);

            // Hidden filters are drawn at 0.2 opacity, the same value the hide animation ends on,
            // and get the empty overlay that receives the show tap.
            boolean isVisible = itemViewHolder.filterInfo.isVisible();
            float alpha = isVisible ? 1.0F : 0.2F;
            itemViewHolder.titleView.setAlpha(alpha);
            itemViewHolder.imageView.setAlpha(alpha);
            itemViewHolder.collectionView.setAlpha(alpha);

            itemViewHolder.emptyView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
            itemViewHolder.tickView.setImageDrawable(isVisible
                    ? ContextCompat.getDrawable(mContext, R.drawable.ic_manage_tick_sel)
                    : ContextCompat.getDrawable(mContext, R.drawable.ic_manage_tick_nor));

            // Both indicators are reset first because holders are recycled; a status of 2, 4 or 5
            // then shows the refresh icon, 6 shows the loading spinner, and every other value, or
            // no entry, shows neither.
            itemViewHolder.refreshView.setVisibility(View.GONE);
            itemViewHolder.loadingView.setVisibility(View.GONE);
            if (downloadStatuses.get(itemViewHolder.filterInfo.getResourceId()) != null) {
                switch(downloadStatuses.get(itemViewHolder.filterInfo.getResourceId())) {
                    case 0:
                    case 1:
                    case 3:
                    default:
                        break;
                    case 2:
                    case 4:
                    case 5:
                        itemViewHolder.refreshView.setVisibility(View.VISIBLE);
                        itemViewHolder.loadingView.setVisibility(View.GONE);
                        break;
                    case 6:
                        itemViewHolder.refreshView.setVisibility(View.GONE);
                        itemViewHolder.loadingView.setVisibility(View.VISIBLE);
                }
            }

            // Listeners are rebound last so they capture this bind's position, panelItem and
            // visibility.
            itemViewHolder.bindClickListeners();
        } else if (holder instanceof GroupViewHolder) {
            GroupViewHolder groupTitleViewHolder = (GroupViewHolder)holder;
            // Position 0 is titled as the collection group only while collections exist; every
            // other header, including position 0 with no collections, gets the all-filters title.
            if (adapterPosition == 0 && collectedFilters.size() > 0) {
                groupTitleViewHolder.groupTitle.setText(mContext.getString(R.string.str_item_collection_filter));
            } else {
                groupTitleViewHolder.groupTitle.setText(mContext.getString(R.string.str_item_all_filter));
            }
        }
    }

    /**
     * A non-empty payload comes from the collect, uncollect and hide handlers after rows shift:
     * only the holder's position, item and listeners are refreshed, without reloading the image or
     * redrawing state.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else if (holder instanceof ItemViewHolder) {
            ManageAdapter.ItemViewHolder itemViewHolder = (ManageAdapter.ItemViewHolder)holder;

            // Only the first payload is read and it must be an Integer; flags 1 and 2 are handled
            // the same and any other flag leaves the holder untouched.
            int flag = (Integer)payloads.get(0);
            switch (flag) {
            case 1:
            case 2:
                int adapterPosition = holder.getAdapterPosition();
                FilterPanelItem panelItem = (FilterPanelItem)items.get(adapterPosition);
                itemViewHolder.position = adapterPosition;
                itemViewHolder.panelItem = panelItem;
                itemViewHolder.filterInfo = panelItem.getFilterInfo();
                itemViewHolder.bindClickListeners();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Produces collection header, collected rows, all-filters header, then remaining rows,
     * dropping the collection header when nothing is collected. Example: 2 collected filters and
     * an allFilters of 6 give header, c0, c1, all header, allFilters[3], allFilters[4],
     * allFilters[5].
     */
    final void rebuildItems() {
        if (items == null) {
            items = new ArrayList<>();
        }

        items.clear();
        if (collectedFilters.size() > 0) {
            AddItem addItem = new AddItem();
            addItem.addItemId = FilterPanelConstants.secondMaxId;
            items.add(addItem);
        }

        int collectedSize = collectedFilters.size();
        for (int i = 0; i < collectedSize; ++i) {
            FilterPanelItem item = new FilterPanelItem(collectedFilters.get(i));
            item.setIsCollectedAreaItem(true);
            items.add(item);
        }

        AddItem addItem = new AddItem();
        addItem.addItemId = FilterPanelConstants.thirdMaxId;
        items.add(addItem);
        // The first collectedSize + 1 entries of allFilters are skipped, matching onItemMove,
        // which treats filterList index i + 1 as paired with collectedList index i; with no
        // collections only allFilters[0] is skipped.
        for (int i = collectedSize + 1; i < allFilters.size(); ++i) {
            FilterPanelItem item = new FilterPanelItem(allFilters.get(i));
            item.setIsCollectedAreaItem(false);
            items.add(item);
        }
    }

    /**
     * One extra row past items for the empty footer, which getItemId and getItemViewType recognise
     * by position == items.size().
     */
    public int getItemCount() {
        return items.size() + 1;
    }

    public long getItemId(int position) {
        if (position == items.size()) {
            return 999L;
        } else {
            return items.get(position).getItemId();
        }
    }

    public int getItemViewType(int position) {
        if (position == items.size()) {
            return FilterPanelConstants.emptyViewType;
        } else {
            return items.get(position).getType();
        }
    }

    /**
     * Linear scan for the row holding resourceId in the requested area. With n > 0 collected
     * filters the collection area is positions 1..n and all-filters rows start at n + 2, so
     * testing i <= n versus i > n is enough because positions 0 and n + 1 hold headers. Returns 0
     * when nothing matches, and callers pass that straight to notify calls.
     */
    final public int findItemPosition(long resourceId, boolean collected) {
        int position = 0;

        for (int i = 0; i < items.size(); ++i) {
            FilterItem item = items.get(i);
            if (item instanceof FilterPanelItem) {
                if (item.getFilterInfo().getResourceId() == resourceId) {
                    if ((collected && i <= collectedFilters.size())
                            || (!collected && i > collectedFilters.size())) {
                        position = i;
                        break;
                    }
                }
            }
        }

        return position;
    }

    /**
     * Data can change off the main thread, so in that case the work is posted to the UI handler;
     * the items list and RecyclerView notifications are touched only on the main thread.
     */
    public void onDataChanged() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            rebuildItems();
            refreshDownloadStatuses();
            notifyDataSetChanged();
        } else {
            mUiHandler.post(new Runnable() {
                public void run() {
                    rebuildItems();
                    refreshDownloadStatuses();
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void onFilterUpdated(final FilterInfo mask, long filterId, boolean collected) {
        // Acts only when value 16 is set in the second argument; the status is taken from the
        // passed FilterInfo after the lists are reloaded, and only that filter's row in the
        // requested area is redrawn.
        if ((filterId & 16L) > 0L) {
            reloadFromData();
            downloadStatuses.put(mask.getResourceId(), mask.getDownloadStatus());
            notifyItemChanged(findItemPosition(mask.getResourceId(), collected));
        }
    }

    /**
     * Shares the data manager's list objects rather than copying them, so edits made through the
     * data manager are seen here; it rebuilds rows but sends no notification, leaving that to the
     * caller.
     */
    final void reloadFromData() {
        FilterPanelDataManager dataManager = FilterDataCenter.getInstance().filterPanel;
        allFilters = dataManager.filterList;
        collectedFilters = dataManager.collectedList;
        rebuildItems();
    }

    /**
     * Example with 3 collected filters: when the collected filter is in use, only positions 1 to 3
     * can be highlighted; otherwise position 0 or positions above 3 can. A non-matching id returns
     * false before any area test.
     */
    final boolean isItemSelected(int position, long resourceId) {
        FilterPanelDataManager dataManager = FilterDataCenter.getInstance().filterPanel;
        boolean isUsingCollection = dataManager.isUsingCollectedFilter();
        return resourceId != FilterDataCenter.getInstance().filterPanel.getSelectedFilterId()
                ? false
                : (isUsingCollection && position != 0 && position <= collectedFilters.size()
                || !isUsingCollection && (position == 0 || position > collectedFilters.size()));
    }

    /**
     * Drag callback: rows are swapped at once, then, when both filters are collected, their
     * collection times are exchanged and persisted so the stored values carry the new order. Every
     * path returns true.
     */
    public boolean onItemMove(int fromPosition, int toPosition) {
        FilterInfo fromFilter = items.get(fromPosition).getFilterInfo();
        FilterInfo toFilter = items.get(toPosition).getFilterInfo();
        // Rows whose getFilterInfo is null are left in place.
        if (fromFilter != null && toFilter != null) {
            moved = true;
            Collections.swap(items, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);

            FilterPanelDataManager dataManager = FilterDataCenter.getInstance().filterPanel;
            long fromId = fromFilter.getResourceId();
            long toId = toFilter.getResourceId();

            FilterInfo fromInCollection = null;
            FilterInfo toInCollection = null;
            int fromIndexInCollection = -1;
            int toIndexInCollection = -1;

            // Finds both filters' indexes in one pass and stops once both are known; the else-if
            // keeps a single entry from counting for both.
            for (int i = 0; i < dataManager.collectedList.size(); ++i) {
                if (dataManager.collectedList.get(i).getResourceId() == fromId) {
                    fromInCollection = dataManager.collectedList.get(i);
                    fromIndexInCollection = i;
                } else if (dataManager.collectedList.get(i).getResourceId() == toId) {
                    toInCollection = dataManager.collectedList.get(i);
                    toIndexInCollection = i;
                }

                if (fromIndexInCollection >= 0 && toIndexInCollection >= 0) {
                    break;
                }
            }

            // resetMask is called after each collection time change, and both new times are
            // written back through persistCollectionTime.
            if (fromIndexInCollection >= 0 && toIndexInCollection >= 0) {
                long tempTime = fromInCollection.getCollectionTime();
                fromInCollection.setCollectionTime(toInCollection.getCollectionTime());
                fromInCollection.resetMask();
                toInCollection.setCollectionTime(tempTime);
                toInCollection.resetMask();
                Collections.swap(dataManager.collectedList, fromIndexInCollection, toIndexInCollection);
                // filterList and visibleList are indexed one higher than collectedList here.
                // Example: swapping collected entries 0 and 2 swaps entries 1 and 3 of both lists.
                Collections.swap(dataManager.filterList, fromIndexInCollection + 1, toIndexInCollection + 1);
                Collections.swap(dataManager.visibleList, fromIndexInCollection + 1, toIndexInCollection + 1);
                dataManager.persistCollectionTime(fromId, fromInCollection.getCollectionTime());
                dataManager.persistCollectionTime(toId, toInCollection.getCollectionTime());
            }

            // Re-points at the data manager lists so later reloads and findItemPosition work on
            // the same objects that were just swapped.
            allFilters = dataManager.filterList;
            collectedFilters = dataManager.collectedList;
        }

        return true;
    }

    /**
     * Drag bounds cover only the collection rows, positions 1 through the collected count; with no
     * collections both bounds are 0.
     */
    public int getStartPosition() {
        return collectedFilters.size() > 0 ? 1 : 0;
    }

    public int getEndPosition() {
        return collectedFilters.size() > 0 ? collectedFilters.size() : 0;
    }

    // Marks the filter as downloading, starts its download, or applies it when it is ready
    void selectFilter(int position, FilterInfo filter, boolean collected) {
        long id = filter.getResourceId();
        // Status 1 or 6 only sets 6 and redraws the row, which onBindViewHolder shows as the
        // loading spinner; status 0, 2, 4 or 5 sets 6 and starts a download without redrawing; no
        // entry or any other status applies the filter.
        Integer itemDownloadStatus = downloadStatuses.get(id);
        if (itemDownloadStatus != null && (itemDownloadStatus == 1
                || itemDownloadStatus == 6)) {
            downloadStatuses.put(id, 6);
            notifyItemChanged(position);
        } else if (itemDownloadStatus != null && (itemDownloadStatus == 2
                || itemDownloadStatus == 0
                || itemDownloadStatus == 5
                || itemDownloadStatus == 4)) {
            downloadStatuses.put(id, 6);
            String strStgPath = FilterDataCenter.getInstance().state.getPrefix();
            // The download gets the storage prefix and the value 6; this path sends no
            // notification, so the row shows the new status at its next bind.
            new FilterDownloadProcessor(null).start(strStgPath, filter, 6);
        } else {
            // Applying changes which row is highlighted, so every row is redrawn; the callback is
            // posted rather than called, so it runs after this click handling returns.
            FilterDataCenter.getInstance().applyFilter(filter, collected, true);
            if (manageCallback != null) {
                mUiHandler.post(new CallbackRunnable(this, id));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Captures position and item at bind time, so bindClickListeners must replace it whenever the
     * row shifts; a tap both selects the filter and reports the selection with the "user" source.
     */
    final class ItemClickListener implements View.OnClickListener {
        int position;
        FilterPanelItem panelItem;

        ItemClickListener(int position, FilterPanelItem panelItem) {
            this.position = position;
            this.panelItem = panelItem;
        }

        public void onClick(View view) {
            selectFilter(position, panelItem.getFilterInfo(), panelItem.isCollectionAreaItem());
            FilterReport.reportFilterSelect(panelItem.getFilterInfo(), "user");
        }
    }

    final class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View view) {
            super(view);
        }
    }

    final class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView groupTitle;

        GroupViewHolder(View view) {
            super(view);
            groupTitle = (TextView)view.findViewById(R.id.tv_group);
        }
    }

    /**
     * Holds one filter row; panelItem, position and filterInfo are refreshed on every bind and
     * read by the listeners below, which are created once per holder and reused across binds.
     */
    final class ItemViewHolder extends RecyclerView.ViewHolder implements Draggable {
        FilterPanelItem panelItem;
        int position;
        FilterInfo filterInfo;
        RelativeLayout rootLayout;
        FuImageView imageView;
        TextView titleView;
        ImageView collectionAdjustView;
        ImageView tickView;
        ImageView collectionView;
        View emptyView;
        ImageView refreshView;
        ProgressBar loadingView;
        /**
         * Scales the decoded image uniformly so its width fills imageSize. Example: imageSize 120
         * and an image 240 wide give a scale of 0.5 on both axes, keeping the aspect ratio.
         */
        ControllerListener<ImageInfo> imageListener =
                new BaseControllerListener<ImageInfo>() {
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                ImageInfo info = imageInfo;
                super.onFinalImageSet(id, info, animatable);
                if (imageView != null) {
                    Matrix matrix = new Matrix();
                    int width = info.getWidth();
                    float xScale = imageSize / (float)width;
                    float yScale = xScale;
                    matrix.setScale(xScale, yScale);
                    imageView.setImageMatrix(matrix);
                }

            }

            public void onIntermediateImageFailed(String id, Throwable ex) {
                super.onIntermediateImageFailed(id, ex);
            }
        };
        /**
         * Show runs in two stages: the tick fades out and switches to the selected tick, then
         * fades back in while image, title and collection icon rise from 0.2 to full opacity. Only
         * after that does the posted task mark the filter shown, redraw, notify others and select
         * it.
         */
        View.OnClickListener showListener = new View.OnClickListener() {
            public void onClick(View view) {
                final android.animation.AnimatorSet showSet = new AnimatorSet();
                showSet.playTogether(AnimationFactory.createAlphaAnimator(0.0F, 1.0F, tickView, null),
                        AnimationFactory.createAlphaAnimator(0.2F, 1.0F, imageView, null),
                        AnimationFactory.createAlphaAnimator(0.2F, 1.0F, titleView, null),
                        AnimationFactory.createAlphaAnimator(0.2F, 1.0F, collectionView, null));

                showSet.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        mUiHandler.post(new Runnable() {
                            public void run() {
                                long resourceId = filterInfo.getResourceId();
                                FilterDataCenter.getInstance().filterPanel.showFilter(resourceId);
                                notifyItemChanged(position);
                                FilterDataCenter.getInstance().filterPanel.notifyOthers(ManageAdapter.this);
                                selectFilter(position, filterInfo, panelItem.isCollectionAreaItem());
                            }
                        });
                    }
                });

                // This fade starts the chain; showSet is started only from its end listener.
                ObjectAnimator alphaAnimator = AnimationFactory.createAlphaAnimator(1.0F, 0.0F, tickView,
                        new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        tickView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_manage_tick_sel));
                        tickView.clearAnimation();
                        showSet.start();
                    }
                });
                tickView.clearAnimation();
                alphaAnimator.start();
                emptyView.setVisibility(View.GONE);
                FilterReport.reportFilterHidden(filterInfo.getResourceId(), filterInfo.getName(), true);
            }
        };
        /**
         * Hide mirrors show: the tick fades out, switches to the unselected tick and fades back in
         * while the other views drop to 0.2 opacity. The data change waits for the task posted
         * after the animation, but the reselection below runs immediately on click.
         */
        View.OnClickListener hideListener = new View.OnClickListener() {
            public void onClick(View view) {
                AnimatorSet hideSet = new AnimatorSet();
                hideSet.playTogether(AnimationFactory.createAlphaAnimator(0.0F, 1.0F, tickView, null),
                        AnimationFactory.createAlphaAnimator(1.0F, 0.2F, imageView, null),
                        AnimationFactory.createAlphaAnimator(1.0F, 0.2F, titleView, null),
                        AnimationFactory.createAlphaAnimator(1.0F, 0.2F, collectionView, null));
                hideSet.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        mUiHandler.post(new Runnable() {
                            public void run() {
                                emptyView.setVisibility(View.VISIBLE);
                                ManageAdapter adapter = ManageAdapter.this;
                                int itemPosition = position;
                                long resourceId = filterInfo.getResourceId();
                                boolean isCollected = filterInfo.getCollectionTime() > 0L;
                                FilterDataCenter.getInstance().filterPanel.hideFilter(resourceId);
                                if (isCollected) {
                                    // The collection position is read before removeCollectedFilter
                                    // and reloadFromData rebuild the rows, since afterwards the
                                    // filter is no longer in the collection area.
                                    int firstCollected = adapter.findItemPosition(resourceId, true);
                                    FilterDataCenter.getInstance().filterPanel.removeCollectedFilter(resourceId);
                                    adapter.reloadFromData();
                                    int size;
                                    // Removing the last collected filter also removes the
                                    // collection header, so positions 0 and 1 go together;
                                    // otherwise only the filter's own row is removed.
                                    if (adapter.collectedFilters.size() == 0) {
                                        firstCollected = 0;
                                        size = 2;
                                        adapter.notifyItemRangeRemoved(firstCollected, size);
                                    } else {
                                        adapter.notifyItemRemoved(firstCollected);
                                    }

                                    // The all-filters copy of the filter is redrawn, then every
                                    // row from the removal point to the end gets payload 2 so its
                                    // captured position and listeners are refreshed.
                                    adapter.notifyItemChanged(adapter.findItemPosition(resourceId, false));
                                    adapter.notifyItemRangeChanged(
                                            firstCollected, adapter.getItemCount() - firstCollected, 2);
                                } else {
                                    adapter.reloadFromData();
                                    adapter.notifyItemChanged(itemPosition);
                                }

                                FilterDataCenter.getInstance().filterPanel.notifyOthers(adapter);
                            }
                        });
                    }
                });
                ObjectAnimator alphaAnimator = AnimationFactory.createAlphaAnimator(1.0F, 0.0F, tickView,
                        new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        tickView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_manage_tick_nor));
                        tickView.clearAnimation();
                        hideSet.start();
                    }
                });
                tickView.clearAnimation();
                alphaAnimator.start();

                int defaultPosition;
                // If the hidden filter is the selected one, selection moves at once to the default
                // filter found by DefaultFilterLocator, or to allFilters[0] when it returns -1.
                if (FilterDataCenter.getInstance().filterPanel.getSelectedFilterId() == filterInfo.getResourceId()) {
                    defaultPosition = DefaultFilterLocator.findDefaultFilterIndex(allFilters, filterInfo.getResourceId());
                    if (defaultPosition == -1) {
                        selectFilter(position, allFilters.get(0), false);
                    } else {
                        selectFilter(defaultPosition, allFilters.get(defaultPosition), false);
                    }
                }

                FilterReport.reportFilterHidden(filterInfo.getResourceId(), filterInfo.getName(), false);
                if (filterInfo.getCollectionTime() > 0L) {
                    FilterReport.reportCollectFilterCancel(filterInfo.getResourceId(), filterInfo.getName());
                }
            }
        };
        /**
         * Toggles collection by collection time: a positive time means collected and the tap
         * uncollects, otherwise it collects. Either way the icon fades out, swaps drawable and
         * plays a scale animation while the data manager is updated, rows are reloaded and
         * notified, and other listeners are told.
         */
        View.OnClickListener collectListener = new View.OnClickListener() {
            public void onClick(View view) {
                if (filterInfo.getCollectionTime() > 0L) {
                    final Animation animation = AnimationFactory.createScaleAnimation();
                    ObjectAnimator alphaAnimator = AnimationFactory.createAlphaAnimator(1.0F, 0.0F, collectionView,
                            new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation1) {
                            collectionView.setImageDrawable(
                                    ContextCompat.getDrawable(mContext, R.drawable.ic_manage_collection_nor));
                            collectionView.setAlpha(1.0F);
                            collectionView.clearAnimation();
                            collectionView.startAnimation(animation);
                        }
                    });
                    collectionView.clearAnimation();
                    alphaAnimator.start();
                    // When the filter being uncollected is the selected one and the collected
                    // filter is in use, selection moves to the default filter, or to allFilters[0]
                    // when the locator returns -1, before the row is removed.
                    if (filterInfo.getResourceId() == FilterDataCenter.getInstance().filterPanel.getSelectedFilterId()
                            && FilterDataCenter.getInstance().filterPanel.isUsingCollectedFilter()) {
                        int index = DefaultFilterLocator.findDefaultFilterIndex(allFilters, filterInfo.getResourceId());
                        if (index == -1) {
                            selectFilter(position, allFilters.get(0), false);
                        } else {
                            selectFilter(index, allFilters.get(index), false);
                        }
                    }

                    ManageAdapter adapter = ManageAdapter.this;
                    FilterInfo filter = filterInfo;
                    int firstCollected = adapter.findItemPosition(filter.getResourceId(), true);
                    FilterDataCenter.getInstance().filterPanel.removeCollectedFilter(filter.getResourceId());
                    adapter.reloadFromData();
                    int size;
                    if (adapter.collectedFilters.size() == 0) {
                        firstCollected = 0;
                        size = 2;
                        adapter.notifyItemRangeRemoved(firstCollected, size);
                    } else {
                        adapter.notifyItemRemoved(firstCollected);
                    }

                    adapter.notifyItemChanged(adapter.findItemPosition(filter.getResourceId(), false));
                    adapter.notifyItemRangeChanged(firstCollected, adapter.getItemCount() - firstCollected, 2);
                    FilterDataCenter.getInstance().filterPanel.notifyOthers(adapter);
                    FilterReport.reportCollectFilterCancel(filterInfo.getResourceId(), filterInfo.getName());
                } else {
                    final Animation animation = AnimationFactory.createScaleAnimation();
                    ObjectAnimator alphaAnimator = AnimationFactory.createAlphaAnimator(1.0F, 0.0F, collectionView,
                            new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation1) {
                            collectionView.setImageDrawable(ContextCompat.getDrawable(
                                    mContext, R.drawable.ic_manage_collection_sel));
                            collectionView.setAlpha(1.0F);
                            collectionView.clearAnimation();
                            collectionView.startAnimation(animation);
                        }
                    });
                    collectionView.clearAnimation();
                    alphaAnimator.start();

                    ManageAdapter adapter = ManageAdapter.this;
                    FilterInfo filter = filterInfo;
                    // The current time marks the filter as collected; resetMask follows the change
                    // before the filter is handed to addCollectedFilter.
                    filter.setCollectionTime(System.currentTimeMillis());
                    filter.resetMask();
                    FilterInfo collectedFilter = new FilterInfo();
                    collectedFilter.copy(filter);
                    FilterDataCenter.getInstance().filterPanel.addCollectedFilter(filter);
                    adapter.reloadFromData();
                    int firstCollected;
                    int size;
                    // A first collection adds the collection header and the new row, so positions
                    // 0 and 1 are inserted together; otherwise one row is inserted at position 1,
                    // the top of the collection area.
                    if (adapter.collectedFilters.size() == 1) {
                        firstCollected = 0;
                        size = 2;
                        adapter.notifyItemRangeInserted(firstCollected, size);
                    } else {
                        adapter.notifyItemInserted(1);
                        firstCollected = 1;
                    }
                    // All rows from the insertion point on get payload 1 so their captured
                    // positions and listeners match the shifted layout.
                    adapter.notifyItemRangeChanged(
                            firstCollected, adapter.getItemCount() - firstCollected, 1);
                    FilterDataCenter.getInstance().filterPanel.notifyOthers(adapter);
                    if (manageCallback != null) {
                        adapter.manageCallback.onCollectionAdded();
                    }

                    FilterReport.reportCollectFilter(filterInfo.getResourceId(), filterInfo.getName());
                }
            }
        };

        public ItemViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout)view.findViewById(R.id.rl_item_root);
            imageView = (FuImageView)view.findViewById(R.id.iv_filter_panel_item_content);
            titleView = (TextView)view.findViewById(R.id.tv_filter_panel_item_content);
            collectionAdjustView = (ImageView)view.findViewById(R.id.iv_filter_collection_adjust);
            tickView = (ImageView)view.findViewById(R.id.iv_filter_show);
            collectionView = (ImageView)view.findViewById(R.id.iv_collection);
            emptyView = view.findViewById(R.id.empty_content_view);
            refreshView = (ImageView)view.findViewById(R.id.iv_filter_panel_item_refresh);
            loadingView = (ProgressBar)view.findViewById(R.id.pb_filter_panel_item_loading);
        }

        /**
         * A visible filter gets the hide tick and the collect icon; a hidden one gets only the
         * empty overlay that shows it again. Long press on the collection icon is wired only in
         * the collection area, while the row itself always takes long press and tap.
         */
        public void bindClickListeners() {
            tickView.setOnClickListener(filterInfo.isVisible() ? hideListener : null);
            emptyView.setOnClickListener(filterInfo.isVisible() ? null : showListener);
            collectionView.setOnClickListener(filterInfo.isVisible() ? collectListener : null);
            collectionView.setOnLongClickListener(panelItem.isCollectionAreaItem()
                    ? new ItemLongClickListener(this, position)
                    : null);
            rootLayout.setOnLongClickListener(new ItemLongClickListener(this, position));
            rootLayout.setOnClickListener(new ItemClickListener(position, panelItem));
        }

        /**
         * Fades the drag background in and clears the row background for the duration of the drag.
         */
        public void onDragStart() {
            final View dragBackground = this.itemView.findViewById(R.id.bg_item_drag);
            AnimationFactory.createAlphaAnimator(0.0F, 1.0F, dragBackground,
                    new AnimatorListenerAdapter() {
                public void onAnimationStart(Animator animation) {
                    dragBackground.setVisibility(View.VISIBLE);
                }
            }).start();
            this.rootLayout.setBackground(null);
        }

        /**
         * Fades the drag background out and restores the selection colour only if the position
         * stored at the last bind is the highlighted row.
         */
        public void onDragEnd() {
            final View dragBackground = this.itemView.findViewById(R.id.bg_item_drag);
            AnimationFactory.createAlphaAnimator(1.0F, 0.0F, dragBackground,
                    new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    dragBackground.setVisibility(View.GONE);
                }
            }).start();
            this.rootLayout.setBackground(null);
            if (isItemSelected(position, filterInfo.getResourceId())) {
                this.rootLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.filter_panel_item_selecte));
            }

            // Other listeners are told once per drag, and only when onItemMove swapped something.
            if (moved) {
                FilterDataCenter.getInstance().filterPanel.notifyOthers(ManageAdapter.this);
                moved = false;
            }
        }
    }

    /**
     * Starts a drag only for collection-area filter rows, using the position captured at bind
     * time; other rows do nothing.
     */
    final class ItemLongClickListener implements View.OnLongClickListener {
        ManageAdapter.ItemViewHolder holder;
        int position;

        ItemLongClickListener(ManageAdapter.ItemViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        public boolean onLongClick(View view) {
            FilterItem item = items.get(position);
            if (item instanceof FilterPanelItem) {
                FilterPanelItem panelItem = (FilterPanelItem)item;
                if (!panelItem.isCollectionAreaItem()) {
                    return false;
                }

                dragListener.onStartDrag(holder);
                holder.itemView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }

            // Returns false in every case, so the long press is not reported as consumed.
            return false;
        }
    }

    /**
     * onItemClicked runs, posted on the UI handler, after selectFilter applies a filter;
     * onCollectionAdded runs after a filter is collected.
     */
    interface ManageCallback {
        void onItemClicked();
        void onCollectionAdded();
    }
}
