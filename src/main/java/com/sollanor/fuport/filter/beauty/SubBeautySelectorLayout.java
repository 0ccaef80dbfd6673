/*
 * Linear layout that inflates the secondary filter list and passes item selections on. The
 * constructor inflates sub_filter_select_layout into this view and gives its RecyclerView a
 * horizontal layout manager. It also creates three per-category maps and registers a storage
 * listener, which is removed on detach. itemListener records the chosen position under the item's
 * category, then forwards the selection to the listener set through setChooseFilterLsn. The
 * adapter field is public and only read here, so storage refreshes and ratio changes reach an
 * adapter once a caller assigns one.
 */
package com.sollanor.fuport.filter.beauty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.effectstg.FilterInfo;
import com.sollanor.fuport.common.storage.BaseStorage;
import com.sollanor.fuport.filter.db.FilterStorage;
import com.sollanor.fuport.libfilter.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 双层滤镜二级层
 */
public class SubBeautySelectorLayout extends LinearLayout {
    public String currentCategory;
    /**
     * This starts from GlobalConfig.isIdle() and keeps the latest value even while no adapter is
     * set.
     */
    public boolean fullScreenRatio;
    public Context mContext;
    public RecyclerView mRecyclerView;
    private View rootView;

    private OnDownListener downListener;
    public BeautyAdapter adapter;

    /**
     * These maps are keyed by category string. positionsByCategory holds the last selected
     * position per category, and a later selection in the same category overwrites it.
     */
    public Map<String, BeautyAdapter> adaptersByCategory;
    public Map<String, Integer> positionsByCategory;
    public Map<String, Integer> sizeByCategory;

    /**
     * This may be null, in which case selections are still recorded in positionsByCategory but go
     * nowhere else.
     */
    BeautyAdapter.FilterSelectListener chooseFilterListener;

    public interface OnDownListener {
    }

    public void setFullScreenRatio(boolean fullScreenRatio) {
        // The value is stored before the null check, so it is kept even when no adapter is
        // present.
        this.fullScreenRatio = fullScreenRatio;
        if (adapter != null) {
            adapter.setFullScreenRatio(fullScreenRatio);
        }
    }

    public SubBeautySelectorLayout(Context context) {
        this(context, null);
    }

    public SubBeautySelectorLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubBeautySelectorLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fullScreenRatio = GlobalConfig.isIdle();
        mContext = context;
        // Inflating with this as root attaches the layout as children, and the call returns this
        // view, so rootView.findViewById searches the inflated children.
        rootView = LayoutInflater.from(context).inflate(R.layout.sub_filter_select_layout, this);

        // The listener is created before the maps below, which is fine because it only runs on
        // later selections. onSubCategoryClick is left empty, so subcategory clicks are ignored
        // here.
        itemListener = new BeautyAdapter.FilterSelectListener() {


            @Override
            public void onSubCategoryClick(String category) {

            }

            @Override
            public void onFilterSelected(int position, FilterInfo info) {
                // The map is updated before forwarding, so the outer listener already sees the new
                // position. For example, choosing position 3 in category "warm" stores warm → 3.
                positionsByCategory.put(info.getCategory(), position);
                if (chooseFilterListener != null) {
                    chooseFilterListener.onFilterSelected(position, info);
                }
            }
        };
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_sub_filter_items_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adaptersByCategory = new HashMap<>();
        positionsByCategory = new HashMap<>();
        sizeByCategory = new HashMap<>();
        // This is registered once at construction and removed in onDetachedFromWindow.
        FilterStorage.InstanceHolder.instance.addFilterListener(beautyCallback);
    }

    public void setOnDownListener(OnDownListener listener) {
        this.downListener = listener;
    }

    /**
     * This is public so that callers can hand it to an adapter they build for this list.
     */
    public BeautyAdapter.FilterSelectListener itemListener;

    public void setChooseFilterLsn(BeautyAdapter.FilterSelectListener lsn) {
        this.chooseFilterListener = lsn;
    }

    /**
     * This is the same test as in ChooseBeautyBar. Only a change whose deleted mask has bit 0x10
     * set reaches refreshItem (for example deleted = 0x11), and the value passed is added.
     */
    BaseStorage.Listener beautyCallback = (id, added, deleted) -> {
        if ((deleted & 0x10L) <= 0L)
            return;
        if (adapter != null) {
            adapter.refreshItem(added);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering here stops storage callbacks from reaching a view that is no longer
        // attached.
        FilterStorage.InstanceHolder.instance.removeFilterListener(beautyCallback);
        super.onDetachedFromWindow();
    }
}
