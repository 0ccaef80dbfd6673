/*
 * Renders one recommended effect tile: the constructor inflates the item layout and finds the
 * icon, progress, failure and collection views. Download status updates arrive through
 * downloadStatusListener, which toggles the progress and failure indicators and copies the status
 * into the bound EffectInfo. setUpClick routes taps and long presses on the inner EffectsLayout to
 * an ItemActionListener. The id, position and EffectInfo fields are read when each event fires, so
 * whatever values they hold at that moment are the ones reported.
 */
package com.sollanor.fuport.effect.panel.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollanor.fuport.common.effectstg.EffectInfo;
import com.sollanor.fuport.libeffect.R;
import com.sollanor.fuport.uimodule.image.FuImageView;
import com.sollanor.fuport.uimodule.view.CollectionImageView;

public class EffectItemView extends FrameLayout {
    long mEffectId;
    int mPosition;
    EffectInfo mEffectInfo;

    FuImageView iconView;

    CollectionImageView collectionIcon;

    ProgressBar downloadProgress;

    ImageView downloadFailedIcon;

    private EffectsLayout effectsLayout;

    public EffectItemView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Inflating with this view as the root attaches the layout's children directly under this
     * FrameLayout, so each findViewById below searches that inflated tree.
     */
    private EffectItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);

        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.layout_rec_effect_item_view, this);
        iconView = rootView.findViewById(R.id.iv_effect_icon);
        downloadProgress = rootView.findViewById(R.id.ivDownloadingIcon);
        downloadFailedIcon = rootView.findViewById(R.id.iv_download_failed);
        effectsLayout = rootView.findViewById(R.id.ly_effect_view);
        collectionIcon = rootView.findViewById(R.id.iv_collection_icon);
    }

    public long getEffectId() {
        return mEffectId;
    }

    public EffectRecommendView.DownloadStatusListener getDownloadStatusChangedLsn() {
        return downloadStatusListener;
    }

    // 1: 下载中, 2: 下载失败, 3: 下载完成
    EffectRecommendView.DownloadStatusListener downloadStatusListener = new EffectRecommendView.DownloadStatusListener() {
        @Override
        public void onDownloadStatusChanged(int status) {
            // Any value other than 1, 2 or 3 falls through every branch and leaves both indicators
            // unchanged, but it is still stored in mEffectInfo below.
            if (status == 1) {
                downloadFailedIcon.setVisibility(GONE);
                downloadProgress.setVisibility(VISIBLE);
            } else if (status == 2) {
                downloadFailedIcon.setVisibility(VISIBLE);
                downloadProgress.setVisibility(GONE);
            } else if (status == 3) {
                downloadFailedIcon.setVisibility(GONE);
                downloadProgress.setVisibility(GONE);
            }
            if (mEffectInfo != null) {
                mEffectInfo.setDownloadStatus(status);
            }
        }
    };

    /**
     * Does nothing when the layout has no EffectsLayout; a null listener is accepted and makes
     * taps and long presses no-ops.
     */
    void setUpClick(ItemActionListener listener) {

        if (effectsLayout != null) {
            effectsLayout.setGestureLsn(new EffectsLayout.GestureCallback() {
                @Override
                public boolean onSingleTap() {
                    if (listener != null) {
                        listener.onItemClick(mEffectId, mPosition);
                    }
                    // EffectsLayout discards this return value, so returning false changes
                    // nothing.
                    return false;
                }

                @Override
                public void onLongPress2() {
                    if (listener != null) {
                        // mEffectInfo is passed on as it stands, which may be null if no effect
                        // has been bound.
                        listener.onItemLongPress(mEffectInfo);
                    }
                }
            });
        }
    }


    interface ItemActionListener {
        void onItemClick(long id, int position);

        void onItemLongPress(EffectInfo effectItem);
    }

    public EffectInfo getEffectInfo() {
        return mEffectInfo;
    }
}
