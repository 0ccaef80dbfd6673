/*
 * Caches the icon, title and progress bar views of one share item by id, so the adapter in the
 * same package can bind them without repeated lookups.
 */
package com.lm.share.pojo;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lm.share.R;

public final class ShareViewHolder extends RecyclerView.ViewHolder {
    /**
     * Hides the inherited itemView field while holding the same view.
     */
    View itemView;
    ImageView iconView;
    TextView titleView;
    ProgressBar progressBar;

    public ShareViewHolder(View itemView) {
        super(itemView);

        this.itemView = itemView;
        iconView = itemView.findViewById(R.id.share_app_icon);
        titleView = itemView.findViewById(R.id.share_app_title);
        progressBar = itemView.findViewById(R.id.pb_share_to);
    }
}
