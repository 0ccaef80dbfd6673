/*
 * RecyclerView adapter for a row of channel tabs. Each tab shows a translated channel name, with a
 * marker and a stronger color on the selected one. The list arrives through ChannelListUpdater,
 * which sets channels and mItemCount together; until then the count stays 0, so no row is bound.
 * Tapping a name reports its position to the OnTabSelectListener, and the owner moves the
 * highlight with setSelectedIndex.
 */
package com.sollanor.fuport.online;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.common.appstate.FuCore;
import com.example.libmusicselect.R;
import com.lm.components.utils.DisplayUtils;

import java.util.List;

public final class CategoryTabAdapter extends RecyclerView.Adapter {
    Context mContext;
    List<ChannelInfo> channels;
    /**
     * getItemCount returns this value rather than channels.size(), so it has to change whenever
     * channels does.
     */
    int mItemCount = 0;
    int selectedIndex = 0;
    /**
     * Bound to the main looper, so runnables posted through it run on the UI thread.
     */
    Handler mUiHandler = new Handler(Looper.getMainLooper());
    OnTabSelectListener listener;

    /**
     * A fixed tab width of 70dp, converted to pixels once when the class loads.
     */
    public static final int ITEM_WIDTH = DisplayUtils.dpToPx(70f);

    final class TabViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView tipIcon;
        ImageView indexIcon;
        RelativeLayout container;

        public TabViewHolder(View view) {
            super(view);
            this.nameText = (TextView) view.findViewById(R.id.tv_choose_audio_type_item_name);
            this.tipIcon = (ImageView) view.findViewById(R.id.iv_choose_audio_type_item_tip);
            this.indexIcon = (ImageView) view.findViewById(R.id.iv_choose_audio_type_item_index);
            this.container = (RelativeLayout) view.findViewById(R.id.rl_choose_audio_type_item);
        }
    }

    final class TabClickListener implements View.OnClickListener {
        /**
         * The position is captured at bind time, and each rebind creates a new listener, so it
         * stays current after notifyDataSetChanged.
         */
        int index;

        TabClickListener(int position) {
            this.index = position;
        }

        @Override
        public final void onClick(View view) {
            if (listener != null) {
                listener.onTabSelected(index);
            }
        }
    }

    interface OnTabSelectListener {
        void onTabSelected(int index);
    }

    public CategoryTabAdapter(Context mContext, OnTabSelectListener listener) {
        this.mContext = mContext;
        this.listener = listener;
    }

    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Rebinds every row, because both the old and the new selected rows change marker and
        // color.
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so layout params are set by hand: the width wraps the text
        // and the height fills the row.
        View itemView = View.inflate(mContext, R.layout.choose_audio_type_item, null);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        itemView.setLayoutParams(lp);
        return new TabViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        ChannelInfo channel = channels.get(index);
        TabViewHolder tabHolder = (TabViewHolder) holder;
        tabHolder.nameText.setText(MusicTypeTranslator.translate(FuCore.getContext(), channel.mName));
        tabHolder.nameText.setOnClickListener(new TabClickListener(index));
        // Both branches set visibility and color because recycled holders keep the state of their
        // previous row.
        if (index == selectedIndex) {
            tabHolder.indexIcon.setVisibility(View.VISIBLE);
            tabHolder.nameText.setTextColor(mContext.getResources().getColor(R.color.app_text));
        } else {
            tabHolder.indexIcon.setVisibility(View.GONE);
            tabHolder.nameText.setTextColor(mContext.getResources().getColor(R.color.app_text_hint));
        }
    }

    @Override
    public final int getItemCount() {
        return mItemCount;
    }
}
