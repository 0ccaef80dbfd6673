/*
 * RecyclerView subclass that adds nothing beyond a single context-only constructor.
 */
package com.lm.share.view;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public final class ShareRecyclerView extends RecyclerView {

    public ShareRecyclerView(Context context) {
        super(context);
    }

}
