/*
 * Stacks a duration label, a horizontal thumbnail RecyclerView and a VideoSeekBarView laid over
 * the list; ini builds them and must run first. Trim-bar pixel positions and the list's summed
 * scroll are turned into a selection start and length in seconds. The length is shown in the
 * label, and the range goes to VideoSeekListener when a handle is released or the list stops
 * scrolling. A marker release becomes onSeekTo. A video shorter than maxSeconds is spread over the
 * bar's segments; otherwise each segment is frameStep seconds. seekListener must be set before
 * those events arrive.
 */
package com.sollanor.fuport.editor.panel.cut;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.DisplayUtils;

import java.util.Locale;

public class VideoSeekLayout extends RelativeLayout {
    public Context mContext;
    public TextView durationText;

    public RecyclerView frameList;
    public VideoThumbAdapter thumbAdapter;
    public String title;
    public boolean useFrameRate;
    VideoSeekListener seekListener;

    /**
     * 15 / 5 in integer arithmetic, so 3 seconds a segment until ini sets frameStep.
     */
    public static final int defaultFrameStep = 15 / VideoSeekBarView.segmentCount;
    /** Space left of the first and right of the last segment, the trim bar's side padding. */
    public static final int seekPadding = VideoSeekBarView.sidePadding;
    public VideoSeekBarView seekBarView;

    /**
     * Seconds the bar spans: the video's length when that is shorter than maxSeconds, else
     * maxSeconds.
     */
    public float totalFrames;

    //两端像素值
    public float leftBoundPx = DisplayUtils.dpToPx(46f), rightBoundPx = ScreenInfo.getDisplayMetrics().widthPixels - DisplayUtils.dpToPx(46f);
    /**
     * firstFrame holds the first fully visible adapter position after scrolling stops.
     * absoluteStartFrame is the selection start in segments from the strip's first segment, and
     * marker conversions reuse it.
     */
    float firstFrame, absoluteStartFrame;
    public float lastFrame;
    /**
     * Sum of every horizontal dx the list has reported, that is, how far its content has moved
     * left.
     */
    int scrollX;
    /**
     * Lets only the first onScrolled call load thumbnails.
     */
    boolean firstScrollPending = true;
    /**
     * Selected length in seconds; ini sets it equal to totalFrames, and isDurationChanged compares
     * the two.
     */
    public float durationSec = 0f;
    /**
     * Seconds per segment for videos at least maxSeconds long.
     */
    public int frameStep = defaultFrameStep;

    public int frameCount = 15;


    public VideoSeekBarView.OnMarkMoveListener markMoveHandler = new VideoSeekBarView.OnMarkMoveListener() {

        @SuppressLint("DefaultLocale")
        @Override
        public void onRangeChanged(float leftX, float rightX, boolean finish) {

            // Handle inner edges in view pixels; they keep the values ini gave them until a handle
            // moves.
            leftBoundPx = leftX;
            rightBoundPx = rightX;

            float startIndexOffset = 0;
            float startOffsetFrames = 0;
            float durationFrame;

            // Both branches below, added together, come to (scrollX + leftBoundPx - sidePadding) /
            // segmentWidth. With sidePadding 138, segmentWidth 160.8, scrollX 0 and leftBoundPx
            // 298.8, the start is 1.0 segment.
            if(scrollX < VideoSeekBarView.sidePadding) {
                startIndexOffset = 0;
            } else {
                startIndexOffset = (scrollX - VideoSeekBarView.sidePadding) / VideoSeekBarView.segmentWidth;
            }

            if(scrollX > VideoSeekBarView.sidePadding) {
                startOffsetFrames = leftBoundPx / VideoSeekBarView.segmentWidth ;
            } else {
                startOffsetFrames = (leftBoundPx - (VideoSeekBarView.sidePadding - scrollX)) / VideoSeekBarView.segmentWidth;
            }

            // Selection width in segments, for example (942 - 298.8) / 160.8 = 4.
            durationFrame = (rightBoundPx - leftBoundPx) / VideoSeekBarView.segmentWidth;
            absoluteStartFrame = startOffsetFrames + startIndexOffset;

            // With start 1 and width 4, an 8 s video in frame-rate mode gives 8 * 4 / 5 = 6.4 s
            // long from 1.6 s. With frameStep 3, the same gives 12 s from 3 s.
            if (useFrameRate) {
                durationSec = totalFrames * durationFrame / VideoSeekBarView.segmentCount;
                durationText.setText(String.format(Locale.ENGLISH, "%.1fs", durationSec));

                // Moves only update the label; the listener hears the range once the finger lifts.
                if (finish) {
                    seekListener.onRangeChanged(absoluteStartFrame * totalFrames / VideoSeekBarView.segmentCount, durationSec);
                }
            } else {
                durationSec = frameStep * durationFrame;
                durationText.setText(String.format(Locale.ENGLISH, "%.1fs", durationSec));

                if (finish) {
                    seekListener.onRangeChanged(absoluteStartFrame * frameStep, durationSec);
                }
            }

            Logger.i("FragmentVideoSeekBar", "absoluteStartFrame is " + absoluteStartFrame + " durationFrame is " + durationFrame);
        }

        @Override
        public void onMarkTouchDown() {
            // Forwards the start of any handle or marker touch to the owner.
            if (seekListener != null) {
                seekListener.onSeekTouchDown();
            }
        }

        @Override
        public void onMarkMoved(float index) {
            if (seekListener != null) {
                // The marker x is measured from the left inner edge and added to the selection
                // start. A marker 80.4 px in, at start 1.0, is 1.5 segments, which is 2.4 s for an
                // 8 s video.
                float startOffset = ((index - leftBoundPx) / VideoSeekBarView.segmentWidth) + absoluteStartFrame;
                float targetFrames = 0;
                if (useFrameRate) {
                    targetFrames = startOffset * totalFrames / VideoSeekBarView.segmentCount;

                } else {
                    targetFrames = startOffset * frameStep;
                }
                seekListener.onSeekTo(targetFrames);
              Logger.i("FragmentVideoSeekBar", "play mark play index " + index + " start frame is " + targetFrames + " start time is " + targetFrames);
            }
        }
    };


    public RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

        /**
         * Callback method to be invoked when RecyclerView's scroll state changes.
         *
         * @param recyclerView The RecyclerView whose scroll state has changed.
         * @param newState     The updated scroll state. One of {@link RecyclerView#SCROLL_STATE_IDLE},
         *                     {@link RecyclerView#SCROLL_STATE_DRAGGING} or {@link RecyclerView#SCROLL_STATE_SETTLING}.
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Only an idle list reloads thumbnails and reports the range again, because scrolling
            // moves the start even when the handles stay still.
            if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                LinearLayoutManager linearLayoutManager;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    linearLayoutManager = (LinearLayoutManager) layoutManager;
                    firstFrame = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    lastFrame = linearLayoutManager.findLastCompletelyVisibleItemPosition();

                    // Position 0 is treated as 1, so loading starts at position 1 or later.
                    if (firstFrame == 0) {
                        firstFrame = 1;
                    }

                    // Loads up to segmentCount - 1 positions past the last fully visible one;
                    // positions 0 and 5 load 1 through 9.
                    thumbAdapter.loadFrames((int) firstFrame, (int) lastFrame + VideoSeekBarView.segmentCount - 1);
                    Logger.i("FragmentVideoSeekBar", "mFirstFrame is " + firstFrame + " mLaseFrame is " + lastFrame);

                    float startIndexOffset = 0;
                    float startOffsetFrames = 0;
                    float durationFrame;

                    if(scrollX < VideoSeekBarView.sidePadding) {
                        startIndexOffset = 0;
                    } else {
                        startIndexOffset = (scrollX - VideoSeekBarView.sidePadding) / VideoSeekBarView.segmentWidth;
                    }

                    if(scrollX > VideoSeekBarView.sidePadding) {
                        startOffsetFrames = leftBoundPx / VideoSeekBarView.segmentWidth ;
                    } else {
                        startOffsetFrames = (leftBoundPx - (VideoSeekBarView.sidePadding - scrollX)) / VideoSeekBarView.segmentWidth;
                    }

                    durationFrame = (rightBoundPx - leftBoundPx) / VideoSeekBarView.segmentWidth;

                    absoluteStartFrame = startOffsetFrames + startIndexOffset;

                    // Uses the same conversion as a handle release, but reports on every idle and
                    // leaves the label as it is.
                    if (useFrameRate) {
                        durationSec = totalFrames * durationFrame / VideoSeekBarView.segmentCount;
                        seekListener.onRangeChanged(absoluteStartFrame * totalFrames / VideoSeekBarView.segmentCount, durationSec);
                    } else {
                        durationSec = frameStep * durationFrame;
                        seekListener.onRangeChanged(absoluteStartFrame * frameStep, durationSec);
                    }

                    Logger.i("FragmentVideoSeekBar", "absoluteStartFrame is " + absoluteStartFrame + " durationFrame is " + durationFrame);

                }
            } else if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                if (seekListener != null) {
                    seekListener.onSeekTouchDown();
                }
            } else if (RecyclerView.SCROLL_STATE_SETTLING == newState) {
                if (seekListener != null) {
                    seekListener.onSeekTouchDown();
                }
            }

        }

        /**
         * Callback method to be invoked when the RecyclerView has been scrolled.
         *
         * @param recyclerView The RecyclerView which scrolled.
         * @param dx           The amount of horizontal scroll.
         * @param dy           The amount of vertical scroll.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // If no idle state has set them yet, both frames are 0 and this loads positions 1
            // through 4.
            if (firstScrollPending) {
                thumbAdapter.loadFrames((int) (firstFrame + 1f), (int) lastFrame + VideoSeekBarView.segmentCount - 1);
                firstScrollPending = false;
            }

            // Built only from dx, so it matches the list only if every scroll since the adapter
            // was set passed through here.
            scrollX = scrollX + dx;

            Logger.i("FragmentVideoSeekBar", "mRecycleScrollX is " + scrollX);
        }
    };


    public VideoSeekLayout(Context context) {
        this(context, null);
    }

    public VideoSeekLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSeekLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Builds the duration label, the thumbnail strip and the trim bar over it for the video at
     * path. A video shorter than maxSeconds spans the bar's segments; a longer one scrolls, at
     * maxSeconds / segmentCount seconds a segment. The full bar starts selected.
     */
    public void ini(String path, int maxSeconds, int padding) {
        // Clears any earlier views, so ini can be called again for another video.
        mContext = getContext();
        removeAllViews();
        frameCount = maxSeconds;
        // Integer division, so 15 gives 3 seconds a segment and 12 gives 2.
        frameStep = maxSeconds / VideoSeekBarView.segmentCount;
        // The bar's handles start with their inner edges 46 dp in, so these bounds agree with them
        // when padding equals sidePadding and the bar spans the screen width.
        leftBoundPx = padding;
        rightBoundPx = ScreenInfo.getDisplayMetrics().widthPixels - padding;

        durationText = new TextView(mContext);
        durationText.setId(View.generateViewId());
        addView(durationText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        frameList = new RecyclerView(mContext);
        frameList.setId(View.generateViewId());
        frameList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        thumbAdapter = new VideoThumbAdapter(frameList, mContext, path, frameStep);
        float duration = thumbAdapter.getVideoDuration();
        // An 8 s video with maxSeconds 15 gives useFrameRate true and totalFrames 8, so each
        // segment is 1.6 s. A 40 s video gives totalFrames 15 and frameStep 3.
        useFrameRate = duration < maxSeconds;
        totalFrames = useFrameRate ? duration : maxSeconds;
        durationSec = totalFrames;
        durationText.setText(String.format(Locale.ENGLISH, "%.1fs", durationSec));
        frameList.setAdapter(thumbAdapter);
        frameList.addOnScrollListener(mOnScrollListener);
        LayoutParams listParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        listParams.addRule(BELOW, durationText.getId());
        addView(frameList, listParams);

        seekBarView = new VideoSeekBarView(mContext);
        seekBarView.frameCount = maxSeconds;
        // seconds a segment: the handles keep at least a second between them
        seekBarView.zoomScale = totalFrames / VideoSeekBarView.segmentCount;
        seekBarView.setOnMarkMoveListener(markMoveHandler);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Added last and aligned to the list's top and bottom, the bar is drawn over the
        // thumbnails and gets touches before them.
        barParams.addRule(ALIGN_TOP, frameList.getId());
        barParams.addRule(ALIGN_BOTTOM, frameList.getId());
        addView(seekBarView, barParams);
    }

    public void setmOnVideoSeekBarSeekListener(VideoSeekListener seekListener) {
        this.seekListener = seekListener;
    }

    /**
     * An exact float comparison: false right after ini, true once any range calculation yields
     * another length.
     */
    public boolean isDurationChanged() {
        if (durationSec == totalFrames) {
            return false;
        }
        return true;
    }


    /**
     * Does nothing until ini has created the bar.
     */
    public void setCurrentPos(float pos) {
        if (seekBarView != null) {
            seekBarView.setCurrentPos(pos);
        }
    }

    /**
     * Times are in seconds: onSeekTo gets the marker's time, and onRangeChanged gets the selection
     * start and length.
     */
    public interface VideoSeekListener {
        void onSeekTouchDown();

        void onSeekTo(float index);

        void onRangeChanged(float startSec, float durationSec);
    }


}
