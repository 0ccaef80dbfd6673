/*
 * Adapter for the paster gallery: a flat list of rows built from GalleryPage objects. Each page
 * gives one title row (view type 2) followed by rows of four paster cells (view type 0). A flat
 * position is mapped to its page and to its offset in that page by summing each page's mItemCount
 * in order, and the total is cached in mItemCount. Clicking a cell marks that paster as loading,
 * records it as the selection and, for PNG URLs, fetches the full image through ImageLoader. The
 * bitmap goes to OnPasterLoadedListener, or else OnMoreClickListener is called, and the selection
 * is cleared.
 */
package com.sollanor.fuport.editor.panel.emoji.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.common.storage.EmojiInfo;
import com.sollanor.fuport.editor.R;
import com.sollanor.fuport.uimodule.image.FuImageView;
import com.lm.components.imagecache.ImageLoader;
import com.lm.components.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class PasterTabs extends RecyclerView.Adapter {
    /**
     * 0 indents title rows with margins and 1 with padding; other values leave recycled title
     * layouts unchanged.
     */
    private int mode;
    /**
     * Cached total of all pages' rows, kept in step with groups by recalcItemCount.
     */
    private int mItemCount;
    OnPasterLoadedListener loadedListener;
    /**
     * selectedUrl, selectedPaster and selectedPosition describe the paster whose image is loading.
     * They are set together on click and all reset when its bitmap arrives.
     */
    String selectedUrl;
    EmojiInfo selectedPaster;
    /**
     * 0 until the first click and -1 after a load completes; clearSelection only redraws when it
     * is non-negative.
     */
    int selectedPosition;
    Context mContext;
    List<GalleryPage> groups;
    String urlPrefix;
    OnMoreClickListener moreClickListener;
    /**
     * While true, onBindViewHolder attaches no cell click listeners.
     */
    boolean loading = false;
    /**
     * Bound to the main looper, so setGroups swaps data on the UI thread.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    interface OnMoreClickListener {
        void onMoreClick();
    }

    interface OnPasterLoadedListener {
        void onPasterLoaded(EmojiInfo emojiInfo, Bitmap bitmap);
    }

    public PasterTabs(Context context, List<GalleryPage> groups, String urlPrefix, OnMoreClickListener moreClickListener) {
        this.mContext = context;
        this.groups = groups;
        this.urlPrefix = urlPrefix;
        recalcItemCount();
        setHasStableIds(true);
        this.moreClickListener = moreClickListener;
    }

    public final void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * Ends the pending selection: the paster's loading mark is removed and its row redrawn, while
     * selectedPosition keeps its value.
     */
    public final void clearSelection() {
        if (this.selectedPaster != null) {
            this.selectedPaster.valid = false;
            this.selectedPaster = null;
        }
        this.selectedUrl = null;
        if (this.selectedPosition >= 0) {
            notifyItemChanged(this.selectedPosition);
        }
    }

    public final void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    /**
     * The list is copied inside the posted task, so changes made to it after this call but before
     * the task runs are still picked up. Replacing groups, recounting and notifying then happen in
     * one step on the main thread.
     */
    public final void setGroups(final List<GalleryPage> list) {
        this.mUiHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                PasterTabs.this.groups = new ArrayList<>(list);
                PasterTabs.this.recalcItemCount();
                PasterTabs.this.notifyDataSetChanged();
            }
        });
    }

    final void setOnPasterLoadedListener(OnPasterLoadedListener onPasterLoadedListener) {
        this.loadedListener = onPasterLoadedListener;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemViewType(int i) {
        // Returns 2 for title rows, 0 for paster rows and -1 when there are no pages.
        return itemType(i);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    @NotNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
        // Types 0, 1 and 2 each get their own layout and height (70, 60 and 50 dp); any other type
        // returns null.
        if (i == 0) {
            View itemView = View.inflate(this.mContext, R.layout.gallery_item_paster, null);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(70.0f)));
            return new GalleryViewHolder(itemView, 0, (byte) 0);
        } else if (i == 1) {
            View moreView = View.inflate(this.mContext, R.layout.gallery_click_more, null);
            moreView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(60.0f)));
            return new GalleryViewHolder(moreView, 1, (byte) 0);
        } else if (i != 2) {
            return null;
        } else {
            View titleView = View.inflate(this.mContext, R.layout.gallery_paster_title, null);
            titleView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(50.0f)));
            return new GalleryViewHolder(titleView, 2, (byte) 0);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(@NotNull RecyclerView.ViewHolder viewHolder, int position) {
        GalleryPage galleryPage;
        String thumbUrl;
        // Finds the page whose cumulative row count first exceeds position. For example, with pages of 3
        // and 2 rows, position 4 lands in the second page.
        Iterator<GalleryPage> it = this.groups.iterator();
        int rowEnd = 0;
        int pageIndex = 0;
        while (true) {
            if (!it.hasNext()) {
                galleryPage = null;
                break;
            }
            int itemCount = it.next().mItemCount;
            rowEnd += itemCount;
            if (position < rowEnd) {
                galleryPage = this.groups.get(pageIndex);
                break;
            }
            pageIndex++;
        }
        if (itemType(position) == 0) {
            // positionInGroup counts the title as 0, so content row 1 maps to items 0 to 3, row 2
            // to items 4 to 7, and so on.
            int positionInGroup = positionInGroup(position);
            for (int cell = 0; cell < 4; cell++) {
                GalleryViewHolder galleryViewHolder = (GalleryViewHolder) viewHolder;
                // Clears any background left on a recycled cell.
                galleryViewHolder.containers[cell].setBackgroundResource(0);
                int itemIndex = ((positionInGroup - 1) * 4) + cell;
                EmojiInfo emojiInfo = null;
                // Cells past the page's last item, or holding a null entry, show the placeholder
                // image and get no click listener.
                if (itemIndex >= galleryPage.size || galleryPage.items[itemIndex] == null) {
                    thumbUrl = "image_white_background.png";
                } else {
                    thumbUrl = galleryPage.items[itemIndex].thumbUrl;
                }
                if (itemIndex < galleryPage.size) {
                    emojiInfo = galleryPage.items[itemIndex];
                }
                // A valid paster is one whose full image is loading, so its cell shows the
                // progress bar over a faded thumbnail.
                if (emojiInfo != null && emojiInfo.valid) {
                    galleryViewHolder.progressBars[cell].setVisibility(View.VISIBLE);
                    galleryViewHolder.images[cell].setAlpha(0.1f);
                } else {
                    galleryViewHolder.progressBars[cell].setVisibility(View.GONE);
                    galleryViewHolder.images[cell].setAlpha(1.0f);
                }
                // The tag holds the thumbnail path, or the placeholder name for empty cells.
                galleryViewHolder.images[cell].setTag(thumbUrl);
                if (this.loading || thumbUrl.equals("image_white_background.png")) {
                    galleryViewHolder.containers[cell].setOnClickListener(null);
                } else {
                    // The listener captures the adapter position of the whole row, which is what
                    // notifyItemChanged later redraws.
                    galleryViewHolder.containers[cell].setOnClickListener(new PasterClickListener(thumbUrl, emojiInfo, position));
                }
                // Thumbnails and the placeholder are both loaded as urlPrefix plus the path.
                galleryViewHolder.images[cell].setImageURI(this.urlPrefix + thumbUrl);
            }
        } else if (itemType(position) == 2) {
            // Each mode zeroes the spacing the other mode sets, so a recycled title row never
            // keeps both margins and padding.
            if (this.mode == 0) {
                GalleryViewHolder titleHolder = (GalleryViewHolder) viewHolder;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleHolder.titleLayout.getLayoutParams();
                layoutParams.leftMargin = DisplayUtils.dpToPx(24.0f);
                layoutParams.rightMargin = DisplayUtils.dpToPx(50.0f);
                titleHolder.titleLayout.setLayoutParams(layoutParams);
                titleHolder.titleLayout.setPadding(0, 0, 0, 0);
            } else if (this.mode == 1) {
                GalleryViewHolder titleHolder = (GalleryViewHolder) viewHolder;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleHolder.titleLayout.getLayoutParams();
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
                titleHolder.titleLayout.setLayoutParams(layoutParams);
                titleHolder.titleLayout.setPadding(DisplayUtils.dpToPx(24.0f), 0, DisplayUtils.dpToPx(50.0f), 0);
            }
            ((GalleryViewHolder) viewHolder).titleView.setText(galleryPage.mGroupName);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return this.mItemCount;
    }

    /**
     * With no pages it returns -1; otherwise the first row of a page (offset 0) is a title and
     * every other row is a paster row.
     */
    private int itemType(int i) {
        if (this.groups == null || this.groups.size() <= 0) {
            return -1;
        }
        return positionInGroup(i) != 0 ? 0 : 2;
    }

    /**
     * Returns the offset of position inside its page, with 0 for the title row. For pages of 3 and
     * 2 rows, position 3 gives 0 and position 4 gives 1. A position past the last page gives
     * position minus all rows.
     */
    private int positionInGroup(int position) {
        int rowEnd = 0;
        int pageIndex = 0;
        for (GalleryPage galleryPage : this.groups) {
            rowEnd += galleryPage.mItemCount;
            if (position < rowEnd) {
                break;
            }
            pageIndex++;
        }
        int rowsBefore = 0;
        for (int index = 0; index < pageIndex; index++) {
            rowsBefore += this.groups.get(index).mItemCount;
        }
        return position - rowsBefore;
    }

    /**
     * Must run after groups is replaced, since getItemCount returns only this cached sum; empty or
     * null groups give 0.
     */
    private void recalcItemCount() {
        this.mItemCount = 0;
        if (this.groups != null && this.groups.size() > 0) {
            for (GalleryPage galleryPage : this.groups) {
                this.mItemCount = galleryPage.mItemCount + this.mItemCount;
            }
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final long getItemId(int i) {
        // Ids equal positions, matching the stable-ids flag set in the constructor.
        return (long) i;
    }

    final class PasterClickListener implements View.OnClickListener {
        String thumbUrl;
        EmojiInfo paster;
        int position;

        PasterClickListener(String thumbUrl, EmojiInfo paster, int position) {
            this.thumbUrl = thumbUrl;
            this.paster = paster;
            this.position = position;
        }

        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            // Drops the loading mark of the previous paster, if one is still pending, and redraws
            // its row.
            if (!TextUtils.isEmpty(PasterTabs.this.selectedUrl) && PasterTabs.this.selectedPaster != null) {
                PasterTabs.this.selectedPaster.valid = false;
                PasterTabs.this.notifyItemChanged(PasterTabs.this.selectedPosition);
            }
            if (this.paster != null) {
                this.paster.valid = true;
                PasterTabs.this.notifyItemChanged(this.position);
                final PasterTabs pasterTabs = PasterTabs.this;
                final EmojiInfo emojiInfo = this.paster;
                final int i = this.position;
                // The selection is recorded before the load starts, so a second click before it
                // finishes clears this paster's mark first.
                pasterTabs.selectedUrl = pasterTabs.urlPrefix + emojiInfo.shortUrl;
                pasterTabs.selectedPaster = emojiInfo;
                pasterTabs.selectedPosition = i;
                // Only shortUrls containing ".png" are loaded; for any other the paster stays
                // marked and selected with no load started.
                if (emojiInfo.shortUrl.contains(".png")) {
                    ImageLoader.INSTANCE.loadImage(pasterTabs.mContext, pasterTabs.urlPrefix + emojiInfo.shortUrl, new ImageLoader.LoadCallback() {
                        @Override // com.lm.components.imagecache.ImageLoader.LoadCallback
                        public final void onBitmapLoaded(@NotNull String url, @NotNull Bitmap bitmap) {
                            // Clears the loading mark and redraws the row captured at click time,
                            // then hands the bitmap on.
                            emojiInfo.valid = false;
                            loading = false;
                            notifyItemChanged(i);
                            // Without a loaded listener, the more-click listener is called instead
                            // and the bitmap is passed nowhere.
                            if (loadedListener != null) {
                                loadedListener.onPasterLoaded(emojiInfo, bitmap);
                            } else {
                                moreClickListener.onMoreClick();
                            }
                            // The selection is cleared after delivery, with position -1 so a later
                            // clearSelection redraws nothing.
                            selectedUrl = null;
                            selectedPaster = null;
                            selectedPosition = -1;
                        }

                        // A failed load leaves the paster marked as loading and the selection in
                        // place until another click or clearSelection.
                        @Override // com.lm.components.imagecache.ImageLoader.LoadCallback
                        public final void onLoadFailed() {
                        }
                    });
                }
            }
        }
    }

    /**
     * One holder class serves all three row types; the constructor's type argument decides which
     * views are looked up, and the rest stay null.
     */
    public static final class GalleryViewHolder extends RecyclerView.ViewHolder {
        /**
         * Four-cell arrays indexed by cell number 0 to 3, filled only for paster rows.
         */
        FuImageView[] images = new FuImageView[4];
        RelativeLayout[] containers = new RelativeLayout[4];
        ProgressBar[] progressBars = new ProgressBar[4];
        LinearLayout itemLayout;
        RelativeLayout moreLayout;
        TextView titleView;
        RelativeLayout titleLayout;

        /**
         * The byte argument is ignored; it only forwards to the private constructor.
         */
        GalleryViewHolder(View view, int i, byte b) {
            this(view, i);
        }

        private GalleryViewHolder(View view, int i) {
            super(view);
            if (i == 0) {
                this.itemLayout = (LinearLayout) view.findViewById(R.id.ll_gallery_item_paster);
                this.images[0] = (FuImageView) view.findViewById(R.id.iv_gallery_item_one);
                this.images[1] = (FuImageView) view.findViewById(R.id.iv_gallery_item_two);
                this.images[2] = (FuImageView) view.findViewById(R.id.iv_gallery_item_three);
                this.images[3] = (FuImageView) view.findViewById(R.id.iv_gallery_item_four);
                this.containers[0] = (RelativeLayout) view.findViewById(R.id.rl_gallery_item_one);
                this.containers[1] = (RelativeLayout) view.findViewById(R.id.rl_gallery_item_two);
                this.containers[2] = (RelativeLayout) view.findViewById(R.id.rl_gallery_item_three);
                this.containers[3] = (RelativeLayout) view.findViewById(R.id.rl_gallery_item_four);
                this.progressBars[0] = (ProgressBar) view.findViewById(R.id.pb_gallery_item_one);
                this.progressBars[1] = (ProgressBar) view.findViewById(R.id.pb_gallery_item_two);
                this.progressBars[2] = (ProgressBar) view.findViewById(R.id.pb_gallery_item_three);
                this.progressBars[3] = (ProgressBar) view.findViewById(R.id.pb_gallery_item_four);
            } else if (i == 1) {
                this.moreLayout = (RelativeLayout) view.findViewById(R.id.ll_gallery_click_more);
            } else if (i == 2) {
                this.titleView = (TextView) view.findViewById(R.id.tv_gallery_paster_title);
                this.titleLayout = (RelativeLayout) view.findViewById(R.id.rl_gallery_paster_title);
            }
        }
    }
}
