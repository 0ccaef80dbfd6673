/*
 * Shows share targets as a horizontally scrolling list sized so that four and a half items fit
 * across the screen width. setUpInfo fills the adapter, item clicks are forwarded to the listener
 * set through setOnShareItemClickLsn, and onResume clears the adapter's selection.
 */
package com.lm.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lm.components.utils.DisplayUtils;
import com.lm.share.pojo.ShareAppAdapter;
import com.lm.share.pojo.ShareAppType;

import java.util.ArrayList;

public class SharePlatformLayout extends FrameLayout {


    ShareAppType[] shareTypes;
    private ShareAppAdapter adapter;
    OnShareItemClickListener itemClickListener;

    public SharePlatformLayout(@NonNull Context context) {
        this(context, null);
    }

    public SharePlatformLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SharePlatformLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Context viewContext = getContext();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) viewContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(displayMetrics);
        // Item width is (screen width − 4dp) / 4.5. For example, a 1080 px screen and a 12 px
        // margin give 1068 / 4.5 = 237.3, truncated to 237.
        double ratio = (displayMetrics.widthPixels - DisplayUtils.dpToPx(4.0f)) * 1.0f;
        Double.isNaN(ratio);
        int itemWidth = (int) (ratio / 4.5);
        adapter = new ShareAppAdapter(getContext());
        adapter.itemWidth = itemWidth;
        // The outer listener is read at click time, so one set later still receives clicks; with
        // none set, clicks are ignored.
        adapter.itemClickListener = new ShareAppAdapter.OnItemClickListener() {
            @Override
            public final void onShareAppTypeClick(com.lm.share.pojo.ShareAppType shareAppType) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(shareAppType);
                }
            }
        };
        ShareRecyclerView listView = new ShareRecyclerView(getContext());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(listView, params);

        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        listView.setAdapter(adapter);
    }

    /**
     * Replaces the adapter's whole list with the given types in order and redraws; a call with no
     * arguments empties the list.
     */
    public void setUpInfo(ShareAppType... typeArr) {
        this.shareTypes = typeArr;
        ArrayList<ShareAppType> arrayList = new ArrayList<>();
        for (ShareAppType shareAppType : typeArr) {
            arrayList.add(shareAppType);
        }
        adapter.shareAppTypes = arrayList;
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the adapter's selection; the host must call this itself, since a View gets no resume
     * callback.
     */
    public final void onResume() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    public void setOnShareItemClickLsn(OnShareItemClickListener onShareItemClickListener) {
        this.itemClickListener = onShareItemClickListener;
    }

    public interface OnShareItemClickListener {
        void onItemClick(ShareAppType shareAppType);
    }



}
