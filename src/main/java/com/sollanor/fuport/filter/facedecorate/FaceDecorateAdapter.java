/*
 * Drives a RecyclerView panel with three kinds of row. The first row hosts a face style bar
 * through a shared FaceStyleController, the second is a divider, and each remaining row is an
 * adjust item indexed by position minus two into the FilterResources arrays. Every bind reads the
 * current reshape and decorate state from the FilterDataCenter singleton, so callers change that
 * state and then call refresh or requestRefresh to rebind. Item clicks and style bar callbacks
 * write the chosen type back to FilterDataCenter and forward it to FaceDecorateCallback. The
 * hasConflict and unsupported flags, checked through FaceDecorateHelper, dim and block items.
 */
package com.sollanor.fuport.filter.facedecorate;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.effectstg.EffectUtils;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.events.HideSettingContentEvent;
import com.sollanor.fuport.common.events.HideSettingRatioEvent;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.common.utlis.AccessibilityHelper;
import com.sollanor.fuport.filter.FaceReshapeInfo;
import com.sollanor.fuport.filter.data.FilterCategory;
import com.sollanor.fuport.filter.data.FilterResources;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.db.FilterStorage;
import com.sollanor.fuport.filter.report.FilterReport;
import com.sollanor.fuport.filter.view.OnTouchRelativeLayout;
import com.sollanor.fuport.libfilter.R;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.thread.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs the face-adjust panel. Row 0 is the face style bar, row 1 is a divider, and every later
 * row is one adjust item taken from filterData.beautyValueIds. The adapter is also the style bar's
 * listener, so it relays style picks, the beauty switch and conflicts to FaceDecorateCallback.
 */
public final class FaceDecorateAdapter extends RecyclerView.Adapter implements FaceStyleController.FaceStyleListener {

    private Context mContext;
    /**
     * Supplies the parallel id arrays (beautyValueIds, panelIconIds, beautyNameIds and the face
     * selector ids) that rows look up by index; adjust rows use index position - 2.
     */
    private FilterResources filterData;
    String mPrefix;
    /**
     * Beautify category looked up once at construction; its FilterInfo order decides which
     * resource id each style bar entry gets.
     */
    FilterCategory category;
    /**
     * View type values returned by getItemViewType: 0 for position 0, 1 for position 1 and 2 for
     * every later position.
     */
    private final int viewTypeStyle = 0;
    private final int viewTypeDivider = 1;
    private final int viewTypeItem = 2;
    private final int viewTypeItemAlt = 2;
    /**
     * Read from GlobalConfig at construction; together with hasConflict it makes items
     * unavailable, and on click it selects the unsupported message over the conflict one.
     */
    boolean unsupported;
    int itemMargin;
    boolean lightTheme;
    /**
     * Mirrors the beauty switch; pushed into the style bar config on each style-row bind and set
     * true once the intro animation ends.
     */
    boolean beautyEnabled;
    /**
     * Name text color for unselected items; rewritten on every adjust-item bind to -1 in light
     * theme or blackColor otherwise.
     */
    int unselectedColor;
    int selectedColor;
    int blackColor;
    /**
     * Starts from the persisted sys_need_show_face_style_bar_anim flag and is cleared in
     * onAnimationEnded.
     */
    boolean showStyleBarAnim;
    /**
     * Set only by refresh(); the style bar may animate on bind only when both this and
     * showStyleBarAnim are true.
     */
    private boolean animRequested;
    /**
     * Tells the next style-row bind to call update() on the controller and then clear itself; set
     * by requestRefresh, and by refresh when no controller exists yet.
     */
    private boolean needsRefresh;
    /**
     * Style bar entries built in the constructor; empty when the beautify category or its info
     * list is missing.
     */
    private List<FaceDecorateItem> items;
    /**
     * Replaced by each new FaceStyleViewHolder, so it wraps the most recently created style
     * layout.
     */
    FaceStyleController styleController;
    /**
     * Last style id passed to selectFilter from onFaceStyleChosen; -1 before any choice, so the
     * first call counts as a change.
     */
    private long lastFilterId;
    /**
     * When true, style picks with useCache false are refused with the conflict message, the style
     * bar is disabled and items are passed to FaceDecorateHelper as restricted.
     */
    boolean hasConflict;
    FaceDecorateCallback listener;

    /**
     * Receives the outcomes the panel produces: item selection, beauty switch changes, string
     * resource ids to display, and style choices with their level.
     */
    public interface FaceDecorateCallback {
        void onItemSelected(int index, int type, String str);
        void updateBeautyState(boolean isBeautyEnabled);
        void showMessage(int messageId);
        void onFilterChanged(String selectedFaceDecorate, int level);
    }

    /**
     * Calls listener.updateBeautyState before returning, so the listener must be non-null and able
     * to take calls during construction.
     */
    public FaceDecorateAdapter(Context mContext, FaceDecorateCallback listener) {
        this.lightTheme = GlobalConfig.isIdle();
        this.animRequested = false;
        this.needsRefresh = false;
        this.lastFilterId = -1L;
        this.mContext = mContext;
        this.listener = listener;
        this.filterData = new FilterResources(this.mContext);
        this.unselectedColor = this.lightTheme ? -1 : this.blackColor;
        this.selectedColor = ContextCompat.getColor(this.mContext, R.color.app_color);
        this.category = FilterDataCenter.getInstance().findCategory("beautify");
        this.mPrefix = FilterDataCenter.getInstance().state.getPrefix();
        // The margin is read through the global FuCore context rather than the context passed in.
        this.itemMargin = (int)FuCore.mContext.getResources().getDimension(R.dimen.filter_adjust_item_margin);
        this.blackColor = ContextCompat.getColor(this.mContext, R.color.common_black);
        List<FaceDecorateItem> list = new ArrayList<FaceDecorateItem>();
        // These arrays are indexed in parallel with nameIds, so darkIds and lightIds need at least
        // nameIds.length entries.
        int[] darkIds = filterData.faceSelectorDarkIds;
        int[] lightIds = filterData.faceSelectorLightIds;
        int[] nameIds = filterData.faceTypeNameIds;
        List<FilterInfo> filterInfoList = this.category != null ? this.category.getFilterInfoList() : null;
        if (filterInfoList != null) {
            // One entry per face type name. The id comes from the FilterInfo at the same index, or
            // falls back to the index itself when the category has fewer infos. For example, with
            // 3 names and 2 infos, entry 2 gets id 2.
            for(int i = 0; i < nameIds.length; ++i) {
                String itemName = this.mContext.getString(nameIds[i]);
                if (i >= filterInfoList.size()) {
                    list.add(new FaceDecorateItem(i, darkIds[i], lightIds[i], itemName));
                } else {
                    FilterInfo info = filterInfoList.get(i);
                    list.add(new FaceDecorateItem(info.getResourceId(), darkIds[i], lightIds[i], itemName));
                }
            }
        }

        this.items = list;
        // A stored 1, which is also the default when the key is unset, means the intro animation
        // is still to be shown.
        this.showStyleBarAnim = SettingsStore.CameraPrefs.INSTANCE.getInt("sys_need_show_face_style_bar_anim", 1) == 1;
        // Once the animation has been shown, beauty state is read from whichever filter data set
        // is active; a missing secondary set counts as disabled.
        if (!this.showStyleBarAnim) {
            FilterDataCenter dataCenter = FilterDataCenter.getInstance();
            this.beautyEnabled = dataCenter.state.isMainSet ? dataCenter.primaryFilterData.isBeautyEnabled() : (dataCenter.secondaryFilterData != null && dataCenter.secondaryFilterData.isBeautyEnabled());
        } else {
            // While the intro animation is pending, beauty starts off; onAnimationEnded turns it
            // on.
            this.beautyEnabled = false;
        }

        this.listener.updateBeautyState(this.beautyEnabled);
        // GlobalConfig.primaryMode picks which of the two flags applies.
        this.unsupported = GlobalConfig.primaryMode ? GlobalConfig.primaryFlag : GlobalConfig.secondaryFlag;
    }

    /**
     * Returns the display name of the current selection. For type 10001 this is the face style
     * name matching decorateId, otherwise the name of the single adjust type. The beauty data is
     * dereferenced, so it must not be null.
     */
    public final String getSelectedName() {
        FaceReshapeInfo reshapeInfo = FilterDataCenter.getInstance().getBeautyData();
        String str;
        if (reshapeInfo.type == 10001) {
            FilterCategory category;
            FilterResources filterResources = this.filterData;
            long decorateId = reshapeInfo.decorateId;
            category = FilterDataCenter.getInstance().findCategory("beautify");
            if (category != null && category.getFilterInfoList() != null && !category.getFilterInfoList().isEmpty()) {
                List<FilterInfo> filterInfoList = category.getFilterInfoList();
                int index = 0;
                // Linear search for decorateId; if it is not found, index stays 0 and the first
                // face type name is returned.
                for(int i = 0; i < filterInfoList.size(); ++i) {
                    if (filterInfoList.get(i).getResourceId() == decorateId) {
                        index = i;
                        break;
                    }
                }
                // The category position doubles as the index into faceTypeNameIds, matching how
                // the constructor pairs infos with names.
                return FuCore.mContext.getString(filterResources.faceTypeNameIds[index]);
            }
            // An empty or missing category falls back to the normal face name.
            return FuCore.mContext.getString(R.string.str_normal_face);
        } else {
            // Types 1 to 15 map one-to-one to adjust names, 10002 maps to the smoothing name, and
            // any other value gives an empty string.
            switch (reshapeInfo.type) {
                case 1:
                    str = this.mContext.getString(R.string.str_eye);
                    break;
                case 2:
                    str = this.mContext.getString(R.string.str_decorate_small_face);
                    break;
                case 3:
                    str = this.mContext.getString(R.string.str_jaw);
                    break;
                case 4:
                    str = this.mContext.getString(R.string.str_nose);
                    break;
                case 5:
                    str = this.mContext.getString(R.string.str_forehead);
                    break;
                case 6:
                    str = this.mContext.getString(R.string.str_canthus_angle);
                    break;
                case 7:
                    str = this.mContext.getString(R.string.str_narrow_face);
                    break;
                case 8:
                    str = this.mContext.getString(R.string.cheekbone);
                    break;
                case 9:
                    str = this.mContext.getString(R.string.mandible);
                    break;
                case 10:
                    str = this.mContext.getString(R.string.slender_nose);
                    break;
                case 11:
                    str = this.mContext.getString(R.string.mouth);
                    break;
                case 12:
                    str = this.mContext.getString(R.string.smile_on_lips);
                    break;
                case 13:
                    str = this.mContext.getString(R.string.str_white_filter);
                    break;
                case 14:
                    str = this.mContext.getString(R.string.nasolabial_folds);
                    break;
                case 15:
                    str = this.mContext.getString(R.string.whitening_teeth);
                    break;
                default:
                    switch (reshapeInfo.type) {
                        case 10001:
                            str = this.mContext.getString(R.string.str_entirety);
                            break;
                        case 10002:
                            str = this.mContext.getString(R.string.str_beauty_smooth);
                            break;
                        default:
                            str = "";
                            break;
                    }
            }
            return str;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Rows are inflated with a null parent, so the inflater does not apply the layout_
        // attributes of each row's root.
        if (viewType == viewTypeDivider) {
            view = View.inflate(this.mContext, R.layout.filter_face_adjust_item_divider, null);
            return new DividerViewHolder(view);
        } else if (viewType == viewTypeStyle) {
            view = View.inflate(this.mContext, R.layout.layout_face_style_view_holder, null);
            // Constructing FaceStyleViewHolder also replaces styleController with one bound to
            // this layout.
            return new FaceStyleViewHolder(view);
        } else {
            view = View.inflate(this.mContext, R.layout.filter_face_adjust_item, null);
            return new AdjustItemViewHolder(view);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FaceStyleController controller;
        int viewType = this.getItemViewType(position);
        // Binding reads live state from FilterDataCenter instead of cached values, so every
        // notifyDataSetChanged reflects the latest selection.
        if (viewType == viewTypeDivider) {
            // viewType is reused here as a color: -1 in light theme, blackColor otherwise.
            viewType = this.lightTheme ? -1 : this.blackColor;
            ((DividerViewHolder)holder).divider.setBackgroundColor(viewType);
        } else {
            // Both non-divider row kinds dereference the reshape info below, so it must be
            // non-null.
            FaceReshapeInfo reshapeInfo = FilterDataCenter.getInstance().getBeautyData();
            FaceDecorateParams decorateParams = FilterDataCenter.getInstance().getDecorateData();
            int itemViewType = getItemViewType(position);
            boolean isConflict = true;
            AdjustItemViewHolder adjustItemViewHolder = null;
            if (itemViewType == 0) {
                // viewType and itemViewType are reused here for the normal color and the point
                // drawable.
                viewType = this.lightTheme ? -1 : this.blackColor;
                itemViewType = this.lightTheme ? R.drawable.face_style_point_white : R.drawable.face_style_point_black;
                FaceStyleViewHolder styleHolder = (FaceStyleViewHolder)holder;
                // Normally this is already set by FaceStyleViewHolder's constructor; the check
                // only covers a missing controller.
                if(this.styleController == null) {
                    this.styleController = new FaceStyleController(styleHolder.styleLayout);
                }
                controller = this.styleController;
                List<FaceDecorateItem> list = this.items;
                controller.config.items = list;
                controller.config.isEnable = !this.hasConflict;
                controller.config.selectedId = reshapeInfo.decorateId;
                controller.config.pointResId = itemViewType;
                // Animation is allowed only while the intro is pending and after refresh() has
                // been called at least once.
                FaceStyleController styleController = controller.setShowAnim(this.showStyleBarAnim && this.animRequested);
                styleController.config.listener = this;
                styleController.config.beautyEnabled = this.beautyEnabled;
                styleController.config.lightTheme = this.lightTheme;
                // A fixed selected color, the same value used to tint selected item icons below,
                // not the selectedColor field.
                styleController.config.selectedColor = -42364;
                styleController.config.normalColor = viewType;
                // A refresh requested since the last style bind is applied now and then cleared,
                // so later binds do not repeat update().
                if (this.needsRefresh) {
                    this.styleController.setShowAnim(this.showStyleBarAnim).update();
                    this.needsRefresh = false;
                }
            } else if (itemViewType == 2) {
                // the style bar and the divider take the first two positions
                itemViewType = position - 2;
                FilterResources faceDecorateResource = this.filterData;
                // Out-of-range indexes yield -1 instead of throwing; for example, position 5 reads
                // beautyValueIds[3].
                int filterId = itemViewType < faceDecorateResource.beautyValueIds.length && itemViewType >= 0 ? faceDecorateResource.beautyValueIds[itemViewType] : -1;
                boolean restricted = this.hasConflict || this.unsupported;
                // A true result marks the item unavailable: the row is dimmed to 0.3 alpha and
                // press feedback is turned off.
                boolean bl = FaceDecorateHelper.valueOrDefault(filterId, restricted);
                adjustItemViewHolder = (AdjustItemViewHolder)holder;
                float alpha = bl ? 0.3F : 1.0F;
                adjustItemViewHolder.contentLayout.setAlpha(alpha);
                adjustItemViewHolder.touchEnabled = !bl;
                faceDecorateResource = this.filterData;
                int iconId = itemViewType < faceDecorateResource.panelIconIds.length && itemViewType >= 0 ? faceDecorateResource.panelIconIds[itemViewType] : -1;
                // Without a valid icon, only the alpha and touch state are updated; the name,
                // click listener and tip are not bound.
                if (iconId <= 0) {
                    Logger.i("FaceDecorateAdapter", "onBindViewHolder: resId = " + iconId);
                } else {
                    // An item is selected when the current beauty type equals its value id; for
                    // example, type 3 selects the row whose beautyValueIds entry is 3.
                    boolean selected = reshapeInfo.type == filterId;
                    FilterResources nameRes = this.filterData;
                    String name = itemViewType < nameRes.beautyNameIds.length && itemViewType >= 0 ? nameRes.mContext.getString(nameRes.beautyNameIds[itemViewType]) : null;
                    adjustItemViewHolder.icon.setImageResource(iconId);
                    // isConflict only decides whether the editing tip shows. Smoothing checks
                    // skinLevel, types 13 to 15 check the second stored value for the current data
                    // mode, and other types check the decorate level unless the item is
                    // unavailable.
                    switch (filterId) {
                        case 10002:
                            isConflict = reshapeInfo.skinLevel != 0;
                            break;
                        case 13:
                            isConflict = false;
                            if (FaceDecorateManager.getStorage(FaceDecorateHelper.getDataMode()).getWhiteFilter2() != 0) {
                                isConflict = true;
                            }
                            break;
                        case 14:
                            isConflict = false;
                            if (FaceDecorateManager.getStorage(FaceDecorateHelper.getDataMode()).getNasolabial2() != 0) {
                                isConflict = true;
                            }
                            break;
                        case 15:
                            isConflict = false;
                            if (FaceDecorateManager.getStorage(FaceDecorateHelper.getDataMode()).getWhiteTeeth2() != 0) {
                                isConflict = true;
                            }
                            break;
                        default:
                            isConflict = false;
                            if (decorateParams != null && decorateParams.getLevel(filterId) != 0 && !bl) {
                                isConflict = true;
                            }
                            break;
                    }
                    // Each bind creates a new listener that captures the current position, value
                    // id and name.
                    ItemClickListener clickListener = new ItemClickListener(position, filterId, name);
                    adjustItemViewHolder.contentLayout.setOnClickListener(clickListener);
                    // The smoothing item is never drawn dimmed, although touchEnabled still
                    // follows the availability check.
                    if (filterId == 10002) {
                        adjustItemViewHolder.contentLayout.setAlpha(1.0F);
                    }
                    adjustItemViewHolder.icon.setSelected(selected);
                    // The icon is tinted with the shared selected color when selected, otherwise
                    // with -1 or blackColor by theme; unselectedColor is updated to match for the
                    // name text.
                    if (selected) {
                        adjustItemViewHolder.icon.setColorFilter(-42364);
                    } else if (this.lightTheme) {
                        adjustItemViewHolder.icon.setColorFilter(-1);
                        this.unselectedColor = -1;
                    } else {
                        adjustItemViewHolder.icon.setColorFilter(this.blackColor);
                        this.unselectedColor = this.blackColor;
                    }

                    adjustItemViewHolder.nameView.setTextColor(selected ? this.selectedColor : this.unselectedColor);
                    adjustItemViewHolder.nameView.setText(name);
                    int visibility = isConflict ? View.VISIBLE : View.GONE;
                    adjustItemViewHolder.editingTip.setVisibility(visibility);
                    // The item name also serves as the row's content description for accessibility
                    // services.
                    AccessibilityHelper.setContentDescription(adjustItemViewHolder.contentLayout, name);
                }
            }

        }
    }

    @Override
    public final int getItemCount() {
        // Two fixed rows plus one per beauty value id; for example, 12 ids give 14 rows.
        return 2 + filterData.beautyValueIds.length;
    }

    @Override
    public final void onFaceStyleChosen(boolean useCache, long filterId, String selectedFaceDecorate, int index, int level) {
        // When useCache is false, the conflict check, the report and the chosen-style preference
        // write all apply; when it is true they are skipped.
        if (!useCache && this.hasConflict) {
            this.listener.showMessage(R.string.str_face_decorate_conflict);
            return;
        }

        // A new id is remembered and selected, while the same id again only triggers a rebind;
        // selectFilter is then called once more in either case.
        if (this.lastFilterId != filterId) {
            this.lastFilterId = filterId;
            FilterDataCenter.getInstance().selectFilter(filterId);
        } else {
            this.requestRefresh();
        }

        FilterDataCenter.getInstance().selectFilter(filterId);
        this.listener.onFilterChanged(selectedFaceDecorate, level);
        // Type 10001 is the face-style type that getSelectedName resolves through decorateId.
        FilterDataCenter.getInstance().setBeautyType(10001);
        if (!useCache) {
            FilterReport.reportReshapeCategory(EffectUtils.getFaceStyleName(index));
            SettingsStore.CameraPrefs.INSTANCE.setInt("sys_chosen_face_style", 1);
        }

    }

    @Override
    public final void onAnimationEnded() {
        // Clears the animation flag, turns beauty on and persists 0, so later adapters read the
        // beauty state from FilterDataCenter instead of starting disabled.
        if (this.showStyleBarAnim) {
            this.showStyleBarAnim = false;
        }

        this.beautyEnabled = true;
        SettingsStore.CameraPrefs.INSTANCE.setInt("sys_need_show_face_style_bar_anim", 0);
    }

    @Override
    public final void setBeautyEnabled(boolean enabled) {
        // Stores the switch locally and in the active filter data set; in secondary mode with no
        // secondary set, only the field and the listener are updated.
        this.beautyEnabled = enabled;
        FilterDataCenter dataCenter = FilterDataCenter.getInstance();
        if (dataCenter.state.isMainSet) {
            dataCenter.primaryFilterData.setBeautyEnabled(enabled);
        } else if (dataCenter.secondaryFilterData != null) {
            dataCenter.secondaryFilterData.setBeautyEnabled(enabled);
        }

        this.listener.updateBeautyState(enabled);
    }

    @Override
    public final void onConflictDetected() {
        // Style bar conflicts show the same message as a refused style pick.
        this.listener.showMessage(R.string.str_face_decorate_conflict);
    }

    public final void refresh() {
        // Allows the style bar to animate, then updates it now if a controller exists or defers
        // the update to the next style bind, and finally rebinds all rows.
        this.animRequested = true;
        if (this.styleController != null) {
            this.styleController.setShowAnim(this.showStyleBarAnim).update();
        } else {
            this.needsRefresh = true;
        }

        this.notifyDataSetChanged();
    }

    public final void requestRefresh() {
        // Rebinds all rows and has the style row call update() once, without setting
        // animRequested.
        this.needsRefresh = true;
        this.notifyDataSetChanged();
    }

    @Override
    public final int getItemViewType(int position) {
        // Fixed layout: position 0 is the style bar, 1 is the divider and anything later is an
        // adjust item.
        if (position == 0) {
            return viewTypeStyle;
        } else {
            return position == 1 ? viewTypeDivider : viewTypeItem;
        }
    }

    /**
     * Click handler for one adjust row, holding the position, value id and name captured at bind
     * time.
     */
    final class ItemClickListener implements View.OnClickListener {
        String name;
        int position;
        int type;

        ItemClickListener(int position, int type, String name) {
            this.position = position;
            this.type = type;
            this.name = name;
        }

        @Override
        public final void onClick(View view) {

            // Re-checks availability at click time using the current hasConflict and unsupported
            // values; when both hold, the unsupported message is shown.
            if (FaceDecorateHelper.valueOrDefault(this.type, hasConflict || unsupported)) {
                int msgId = unsupported ? R.string.str_face_decorate_un_support : R.string.str_face_decorate_conflict;
                listener.showMessage(msgId);
            } else {
                // Choosing smoothing re-applies the stored skin filter found by skinId before
                // switching type; nothing is applied if the beauty data or the filter is missing.
                if (this.type == 10002) {
                    FaceReshapeInfo faceReshapeInfo = FilterDataCenter.getInstance().getBeautyData();
                    if (faceReshapeInfo != null) {
                        FilterInfo filterInfo = FilterStorage.InstanceHolder.instance.getFilterById(faceReshapeInfo.skinId);
                        if (filterInfo != null) {
                            FilterDataCenter.getInstance().applyFilter(filterInfo, false, false);
                            Logger.i("FaceDecorateAdapter", "use beauty skin:%d", filterInfo.getResourceId());
                        }
                    }
                }

                int type = this.type;
                // After the type changes, the listener is told, all rows rebind to move the
                // selection, and the two hide events are dispatched on the event bus.
                FilterDataCenter.getInstance().setBeautyType(type);
                listener.onItemSelected(this.position, this.type, this.name);
                requestRefresh();
                EventBus.Holder.instance.dispatch(new HideSettingContentEvent());
                EventBus.Holder.instance.dispatch(new HideSettingRatioEvent());
            }
        }
    }

    /**
     * Holds the style layout; its constructor rebinds the adapter's styleController to this
     * layout.
     */
    final class FaceStyleViewHolder extends RecyclerView.ViewHolder {
        FaceStyleLayout styleLayout;

        FaceStyleViewHolder(View view) {
            super(view);
            this.styleLayout = (FaceStyleLayout)view.findViewById(R.id.face_style_layout);
            FaceDecorateAdapter.this.styleController = new FaceStyleController(this.styleLayout);
        }

    }

    final class AdjustItemViewHolder extends RecyclerView.ViewHolder {
        ImageView editingTip;
        ImageView icon;
        OnTouchRelativeLayout contentLayout;
        TextView nameView;
        /**
         * Set on each bind from the availability check; false suppresses the press feedback.
         */
        boolean touchEnabled = true;

        public AdjustItemViewHolder(View view) {
            super(view);
            this.icon = (ImageView)view.findViewById(R.id.iv_face_adjust_item_view);
            this.nameView = (TextView)view.findViewById(R.id.tv_face_adjust_item_name);
            this.editingTip = (ImageView)view.findViewById(R.id.iv_face_adjust_editing_tip);
            this.contentLayout = (OnTouchRelativeLayout)view.findViewById(R.id.rl_face_adjust_item_content);
            // Provides press feedback only: every path returns false, so the click listener still
            // receives the event.
            this.contentLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View v, MotionEvent event) {
                    // No feedback is given when the item is unavailable, not clickable or already
                    // selected.
                    if (!AdjustItemViewHolder.this.touchEnabled) {
                        return false;
                    } else if (!AdjustItemViewHolder.this.contentLayout.isClickable()) {
                        return false;
                    } else if (AdjustItemViewHolder.this.icon.isSelected()) {
                        return false;
                    } else {
                        float alpha;
                        switch(event.getAction()) {
                            // Action 0 is MotionEvent.ACTION_DOWN, which dims the icon and name to
                            // half alpha.
                            case 0:
                                alpha = 0.5F;
                                AdjustItemViewHolder.this.icon.setAlpha(alpha);
                                AdjustItemViewHolder.this.nameView.setAlpha(alpha);
                                return false;
                            // ACTION_CANCEL (3) and ACTION_UP (1) restore full alpha, then fall
                            // through to return false.
                            case 3:
                            case 1:
                                alpha = 1.0F;
                                AdjustItemViewHolder.this.icon.setAlpha(alpha);
                                AdjustItemViewHolder.this.nameView.setAlpha(alpha);
                            default:
                                return false;
                        }
                    }
                }
            });
        }

    }

    final class DividerViewHolder extends RecyclerView.ViewHolder {
        ImageView divider;

        public DividerViewHolder(View view) {
            super(view);
            // Its background color is set on each bind according to the theme.
            this.divider = (ImageView)view.findViewById(R.id.view_divider);
        }
    }
}
