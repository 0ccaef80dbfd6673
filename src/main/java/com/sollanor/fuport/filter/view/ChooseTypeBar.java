/*
 * Horizontal, non-reversed RecyclerView that hosts a FilterCategoryAdapter for choosing a filter
 * group. The adapter exists only after setUpAdapter, so setFullScreenRatio, which uses it without
 * a check, must come after that call. Until then the other forwarding methods do nothing and
 * getItemCount returns 0.
 */
package com.sollanor.fuport.filter.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ChooseTypeBar extends RecyclerView {

     public FilterCategoryAdapter adapter;
     Context mContext;
    public Handler mUiHandler;

    public ChooseTypeBar(Context context) {
        this(context, (AttributeSet) null);
    }

    public ChooseTypeBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChooseTypeBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mUiHandler = new Handler(Looper.getMainLooper());
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        // The bar's own size may change with its contents, so RecyclerView re-measures on adapter
        // changes.
        setHasFixedSize(false);
    }

    /**
     * The flag becomes the adapter's isDarkTheme, and notifyDataSetChanged rebinds every item so
     * each picks it up.
     */
    public void setFullScreenRatio(boolean isDarkTheme) {
        adapter.isDarkTheme = isDarkTheme;
        adapter.notifyDataSetChanged();
    }

    /**
     * Each call installs a fresh adapter, so state set on the previous adapter is no longer used.
     */
    public void setUpAdapter(FilterCategoryAdapter.SelectionListener selectionListener) {
        adapter = new FilterCategoryAdapter(mContext, selectionListener);
        setAdapter(adapter);
    }

    public void setClickAble(boolean clickAble){
        if (adapter != null){
            adapter.setClickAble(clickAble);
        }
    }

    public void setSelectedGroup(String groupName){
        if (adapter != null){
            adapter.setSelectedGroup(groupName);
        }
    }

    public int getItemCount(){
        if (adapter != null){
            return adapter.getItemCount();
        } else {
            return 0;
        }
    }


}
