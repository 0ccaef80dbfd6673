/*
 * Shows share targets as RecyclerView items with an icon and a title. Callers fill the public list
 * and set itemWidth before views are created. Each bound icon carries its position as a tag. A tap
 * marks that target selected, tells the listener and redraws, so the selected target shows a
 * progress bar. clearSelection resets every target and redraws.
 */
package com.lm.share.pojo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lm.share.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享按钮适配器
 */
public final class ShareAppAdapter extends RecyclerView.Adapter {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    public List<ShareAppType> shareAppTypes = new ArrayList<>();
    /**
     * Width in pixels applied to each item when its view is created; changing it later only
     * affects views created afterwards.
     */
    public int itemWidth;
    public ShareAppAdapter.OnItemClickListener itemClickListener;

    public ShareAppAdapter(Context context) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public final int getItemCount() {
        if (shareAppTypes == null) {
            return 0;
        } else {
            return shareAppTypes.size();
        }
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View container = mLayoutInflater.inflate(R.layout.share_item_layout, parent, false);
        //设置item宽度
        container.getLayoutParams().width = itemWidth;
        return new ShareViewHolder(container);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ShareViewHolder shareVisitor = (ShareViewHolder) holder;

        final ShareAppType shareAppType = shareAppTypes.get(position);

        shareVisitor.iconView.setBackgroundResource(shareAppType.getResIcon());
        shareVisitor.titleView.setText(shareAppType.getTitleResId());
        // The tag is read back on click to find the target; every notifyDataSetChanged rebinds,
        // keeping the tag in step with the list.
        shareVisitor.iconView.setTag(position);
        if (shareAppType.isSelected()) {
            shareVisitor.progressBar.setVisibility(View.VISIBLE);
        } else {
            shareVisitor.progressBar.setVisibility(View.GONE);
        }

        shareVisitor.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                Object index = v.getTag();
                if (index == null) {
                    return;
                }
                int iIndex = (int) index;
                if (itemClickListener != null) {
                    ShareAppType shareType = shareAppTypes.get(iIndex);
                    // Selection is set before the listener runs and is not cleared on other
                    // targets, so several can show a progress bar until clearSelection; with no
                    // listener the tap is ignored.
                    shareType.setSelected(true);
                    itemClickListener.onShareAppTypeClick(shareType);
                    notifyDataSetChanged();
                }
            }

        });
    }

    public final void clearSelection() {
        if (shareAppTypes != null) {
            for (ShareAppType shareAppType : shareAppTypes) {
                shareAppType.setSelected(false);
            }
            notifyDataSetChanged();

        }
    }

    public interface OnItemClickListener {
        void onShareAppTypeClick(ShareAppType shareAppType);
    }
}
