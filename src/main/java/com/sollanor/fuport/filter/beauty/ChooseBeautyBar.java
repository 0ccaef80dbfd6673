/*
 * Horizontal RecyclerView that shows a BeautyAdapter list and keeps it in step with the filter
 * storage. The constructor sets a horizontal layout manager and registers a storage listener,
 * which is removed again in onDetachedFromWindow. The adapter exists only after setUpAdapter, and
 * most methods do nothing until then. When the storage reports a change, the listener passes it to
 * the adapter's refreshItem, and refreshData reloads the adapter's list for its own category.
 */
package com.sollanor.fuport.filter.beauty;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.common.storage.BaseStorage;
import com.sollanor.fuport.filter.data.data.FilterDataCenter;
import com.sollanor.fuport.filter.db.FilterStorage;

/**
 * 美颜滤镜的横向选择列表
 */
public class ChooseBeautyBar extends RecyclerView {
    public BeautyAdapter adapter;

    Context mContext;
    Handler mUiHandler;
    LinearLayoutManager layoutManager;

    // 数据变化的监听器，只处理带 0x10 标志的变化
    BaseStorage.Listener beautyCallback = (id, added, deleted) -> {
        // Only bit 0x10 of deleted is tested, so the result is 0 or 0x10. For example, deleted =
        // 0x30 goes on, while deleted = 0x20 returns. The value handed on is added, not deleted.
        if ((deleted & 0x10L) <= 0L)
            return;
        if (adapter != null) {
            adapter.refreshItem(added);
        }
    };

    public ChooseBeautyBar(Context context) {
        this(context, null);
    }

    public ChooseBeautyBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChooseBeautyBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mUiHandler = new Handler(Looper.getMainLooper());

        layoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        // With no item animator, item refreshes and full-list notifications redraw without change
        // animations.
        setItemAnimator(null);
        // This is registered once per instance and removed in onDetachedFromWindow, so the storage
        // stops calling this view after it is detached.
        FilterStorage.InstanceHolder.instance.addFilterListener(beautyCallback);
    }

    @Override
    public void onDetachedFromWindow() {
        FilterStorage.InstanceHolder.instance.removeFilterListener(beautyCallback);
        super.onDetachedFromWindow();
    }

    public void setUpAdapter(BeautyAdapter.FilterSelectListener listener) {
        // Each call builds a new adapter and replaces the one shown, and the given listener is
        // handed to the new adapter.
        adapter = new BeautyAdapter(mContext, listener);
        ChooseBeautyBar.this.setAdapter(adapter);
    }

    public void setFullScreenRatio(boolean fullScreenRatio) {
        // There is no null check here, so setUpAdapter must have run first.
        adapter.setFullScreenRatio(fullScreenRatio);
    }


    public final void notifyDataSetChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public final void setBeautyEnabled(boolean b) {
        // This does nothing before setUpAdapter, and b goes to the adapter's setDisabled as given.
        if (adapter != null)
            adapter.setDisabled(b);
    }

    @Override
    public void scrollToPosition(int position) {
        // This goes straight to the horizontal layout manager, and the check covers any call made
        // before the constructor assigns it.
        if (layoutManager != null) {
            layoutManager.scrollToPosition(position);
        }
    }

    // 重新加载适配器的数据并刷新列表
    public final void refreshData() {
        if (adapter != null) {
            // The adapter's list is replaced wholesale by the data for the adapter's own
            // mCategory, and every item is then rebound.
            adapter.filterInfos = FilterDataCenter.getInstance().getDataList(adapter.mCategory);
            adapter.notifyDataSetChanged();
        }
    }
}
