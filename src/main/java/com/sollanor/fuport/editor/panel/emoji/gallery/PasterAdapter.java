/*
 * Adapter for a strip of emoji group icons, one GroupItem per group, with the item at
 * selectedIndex flagged as selected. Each bound item shows urlPrefix joined with either its
 * selected or its normal icon path. A click reports the position to OnGroupSelectListener and then
 * moves the selection. Item ids equal positions under stable ids, so every change is signalled
 * with notifyDataSetChanged.
 */
package com.sollanor.fuport.editor.panel.emoji.gallery;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.editor.R;
import com.sollanor.fuport.editor.panel.emoji.EmojiManager;
import com.sollanor.fuport.uimodule.image.FuImageView;
import com.lm.components.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public final class PasterAdapter extends RecyclerView.Adapter {
    OnGroupSelectListener groupSelectListener;
    private Context mContext;
    private List<GroupItem> groupItems;
    /**
     * Set to 0 in the constructor and changed only by selectGroup.
     */
    private int selectedIndex;
    private String urlPrefix;

    interface OnGroupSelectListener {
        void onGroupSelect(int position);
    }

    final void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    final void setGroupItems(List<GroupItem> list) {
        // The current selectedIndex is reused, so it must be a valid index in the new list; flags
        // already set on other items are not cleared here.
        this.groupItems = new ArrayList<>(list);
        if (this.groupItems.size() > 0) {
            this.groupItems.get(this.selectedIndex).selected = true;
        }
        notifyDataSetChanged();
    }

    public PasterAdapter(Context context, String urlPrefix, EmojiManager.EmojiGroup[] groups) {
        this.mContext = context;
        this.urlPrefix = urlPrefix;
        this.groupItems = new ArrayList<>();
        if (groups != null) {
            for (EmojiManager.EmojiGroup emojiGroup : groups) {
                this.groupItems.add(new GroupItem(emojiGroup));
            }
        }
        this.selectedIndex = 0;
        if (this.groupItems != null && this.groupItems.size() > 0) {
            this.groupItems.get(this.selectedIndex).selected = true;
        }
        // Stable ids are positions (see getItemId), so an item's id changes when the list changes.
        setHasStableIds(true);
    }

    public final int getSize() {
        return this.groupItems != null ? this.groupItems.size() : 0;
    }

    final void setOnGroupSelectListener(OnGroupSelectListener onGroupSelectListener) {
        this.groupSelectListener = onGroupSelectListener;
    }

    public final void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Clearing every flag before setting the new one leaves a single selected item. Choosing the
     * current index does nothing, and i must be in range.
     */
    public final void selectGroup(int i) {
        if (i != this.selectedIndex) {
            for (GroupItem groupItem : this.groupItems) {
                groupItem.selected = false;
            }
            this.groupItems.get(i).selected = true;
            this.selectedIndex = i;
            notifyDataSetChanged();
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = View.inflate(this.mContext, R.layout.second_paster_item, null);
        // Fixed 48 by 50 dp cell; onBindViewHolder applies the same size to the container.
        view.setLayoutParams(new AbsListView.LayoutParams(DisplayUtils.dpToPx(48.0f), DisplayUtils.dpToPx(50.0f)));
        return new ItemHolder(view, (byte) 0);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        String imagePath;
        // With no prefix nothing is bound, so a recycled holder keeps its old image and click
        // listener.
        if (TextUtils.isEmpty(this.urlPrefix)) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(48.0f), DisplayUtils.dpToPx(50.0f));
        ItemHolder itemHolder = (ItemHolder) viewHolder;
        itemHolder.container.setLayoutParams(layoutParams);
        StringBuilder builder = new StringBuilder().append(this.urlPrefix);
        GroupItem groupItem = this.groupItems.get(i);
        if (groupItem.selected) {
            imagePath = groupItem.selectedImagePath;
        } else {
            imagePath = groupItem.mImagePath;
        }
        // The image swaps between the two paths on the rebind that follows a change of the
        // selected flags.
        itemHolder.image.setImageURI(builder.append(imagePath).toString());
        // The listener captures the bound position, so it is replaced on every bind.
        itemHolder.container.setOnClickListener(new ItemClickListener(i));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        if (this.groupItems == null || this.groupItems.size() <= 0) {
            return 0;
        }
        return this.groupItems.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final long getItemId(int i) {
        return i;
    }

    final class ItemClickListener implements View.OnClickListener {
        int position;

        ItemClickListener(int position) {
            this.position = position;
        }

        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            // The listener is told even when the clicked group is already selected, though
            // selectGroup then changes nothing.
            if (PasterAdapter.this.groupSelectListener != null) {
                PasterAdapter.this.groupSelectListener.onGroupSelect(this.position);
            }
            PasterAdapter.this.selectGroup(this.position);
            // Redraws again after selectGroup, which also covers a click on the group that is
            // already selected.
            PasterAdapter.this.notifyDataSetChanged();
        }
    }

    final class ItemHolder extends RecyclerView.ViewHolder {
        FuImageView image;
        FrameLayout container;

        /**
         * The byte argument is ignored; it only forwards to the private constructor.
         */
        ItemHolder(View view, byte b) {
            this(view);
        }

        private ItemHolder(View view) {
            super(view);
            this.image = (FuImageView) view.findViewById(R.id.iv_second_paster_item);
            this.container = (FrameLayout) view.findViewById(R.id.rl_second_paster_item);
        }
    }
}
