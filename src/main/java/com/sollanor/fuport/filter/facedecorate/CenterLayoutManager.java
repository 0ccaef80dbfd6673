/*
 * Lays out a RecyclerView in one line and, when smooth-scrolling, brings the target item to the
 * middle instead of the nearest edge. The one-argument constructor fixes a horizontal,
 * non-reversed layout, and each scroll call builds a fresh CenterSmoothScroller.
 */
package com.sollanor.fuport.filter.facedecorate;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {
    public CenterLayoutManager(Context context) {
        super(context, LinearLayoutManager.HORIZONTAL, false);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(@NonNull RecyclerView recyclerView,
                                       @NonNull RecyclerView.State state, final int position) {
        final CenterSmoothScroller centerSmoothScroller =
                new CenterSmoothScroller(recyclerView.getContext());
        centerSmoothScroller.setTargetPosition(position);
        startSmoothScroll(centerSmoothScroller);
    }

    static final class CenterSmoothScroller extends LinearSmoothScroller {

        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        @Nullable
        public final PointF computeScrollVectorForPosition(int targetPosition) {
            return super.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        public final float calculateSpeedPerPixel(@NonNull DisplayMetrics displayMetrics) {
            // Milliseconds per pixel, equal to 150 ms per inch: at 480 dpi this is 0.3125 ms per
            // pixel, so 1000 pixels take about 312 ms.
            return 150.0F / (float) displayMetrics.densityDpi;
        }

        // Scrolls so that the view's center lines up with the box's center.
        @Override
        public final int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
                                          int snapPreference) {
            // Example: box 0..1080 and view 900..1100 give 540 - 1000 = -460, moving the view 460
            // pixels toward the start. snapPreference is ignored, and the integer halving can be
            // off by one pixel.
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2);
        }
    }
}
