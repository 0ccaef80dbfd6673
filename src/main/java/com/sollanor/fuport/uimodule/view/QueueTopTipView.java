/*
 * Shows one colored tip banner at a time from a queue. addTip enqueues and calls processQueue
 * without keepCurrent, which drops every waiting tip except the newest and shows it at once in
 * place of the current one. A one-shot timer on the main looper fires after the tip's length and
 * calls processQueue with keepCurrent. That call shows the next queued tip, or hides the view when
 * the queue is empty. The setVisibility override animates changes while the view is visible.
 */
package com.sollanor.fuport.uimodule.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollanor.fuport.uimodule.R;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.thread.TimedHandler;

import java.util.LinkedList;
import java.util.Queue;

public final class QueueTopTipView extends FrameLayout {
    private GradientDrawable background;
    long startTime;
    /**
     * Runs on the main looper that tickTimer is built with.
     */
    TimedHandler.TimerListener tickListener = new TimedHandler.TimerListener() {
        @Override
        public final void onTick() {
            processQueue(true, false);
        }
    };
    TextView mTextView;
    ImageView mImageView;
    ProgressBar progressBar;
    Queue<QueueTopTipView.TipItem> tipQueue;
    Animation showAnimation;
    Animation hideAnimation;
    TipItem currentItem;
    TimedHandler tickTimer;

    public QueueTopTipView(Context context) {
        this(context, (AttributeSet)null);
    }

    /**
     * Attributes are not passed on. The layout's tip background must be a GradientDrawable, since
     * it is cast and recolored for each tip.
     */
    private QueueTopTipView(Context context, AttributeSet attrs) {
        super(context, null, 0);
        LinkedList<TipItem> arrayBlockQueue = new LinkedList<TipItem>();

        this.tipQueue = arrayBlockQueue;
        this.tickTimer = new TimedHandler(Looper.getMainLooper(), this.tickListener);
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.layout_queue_top_tip_view, this);

        RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.rl_tips_layout);
        Drawable drawable = layout.getBackground();
        this.background = (GradientDrawable)drawable;
        this.mTextView = view.findViewById(R.id.tv_queue_top_tips_view);
        this.mImageView = view.findViewById(R.id.iv_queue_top_tips_view);
        this.progressBar = (ProgressBar)view.findViewById(R.id.pb_processing);
        this.showAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.anim_tips_popup_in);
        this.hideAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.anim_tips_popup_out);
    }

    /**
     * showTime is the display length in milliseconds, and iconId selects the icon mode handled in
     * processQueue.
     */
    public final void addTip(String content, int color, int showTime, int iconId, boolean showLater) {
        TipItem item = new TipItem(content, color, showTime, iconId);
        this.tipQueue.add(item);
        this.processQueue(false, false);
    }

    public final void processQueue(boolean keepCurrent, boolean isFromOncePadNumberCommitted) {
        long curTime = System.currentTimeMillis();
        // The current tip is kept only when keepCurrent is true, the second flag is false and less
        // than its length minus 100 ms has passed. With length 2000, a tick at 1950 ms moves on,
        // while one at 1500 ms leaves everything unchanged and only logs.
        if (!isFromOncePadNumberCommitted && currentItem != null && keepCurrent && curTime - this.startTime < (long)(this.currentItem.length - 100)) {
            Logger.info("QueueTopTipView", "startTick: %d, length: %d, curTick: %d", new Object[]{startTime, currentItem.length, curTime});
        } else {
            this.currentItem = null;
            if (!keepCurrent) {
                // Dropping all but the last entry makes the newest tip win: a queue of A, B, C is
                // reduced to C.
                while(this.tipQueue.size() > 1) {
                    this.tipQueue.poll();
                }
            }

            if (this.tipQueue.size() > 0) {
                this.currentItem = this.tipQueue.poll();
                this.startTime = System.currentTimeMillis();
                this.background.setColor(this.currentItem.color);
                this.mTextView.setText(this.currentItem.text == null ? "" : this.currentItem.text);
                // The id chooses the layout. -2 shows progress and text, -1 shows progress only
                // and 0 shows text only. Any other value is used as a drawable resource for the
                // icon shown beside the text.
                if (this.currentItem.id == -2) {
                    progressBar.setVisibility(View.VISIBLE);
                    mTextView.setVisibility(View.VISIBLE);
                    mImageView.setVisibility(View.GONE);
                } else if (this.currentItem.id == -1) {
                    progressBar.setVisibility(View.VISIBLE);
                    mTextView.setVisibility(View.GONE);
                    mImageView.setVisibility(View.GONE);
                } else if (this.currentItem.id == 0) {
                    mImageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    mTextView.setVisibility(View.VISIBLE);
                } else {
                    mImageView.setImageResource(currentItem.id);
                    mImageView.setVisibility(View.VISIBLE);
                    mTextView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }

                // Each shown tip schedules its own tick, which re-enters processQueue with
                // keepCurrent set.
                this.tickTimer.startOnce((long) this.currentItem.length);
                this.setVisibility(View.VISIBLE);
            } else {
                Logger.info("QueueTopTipView", "no item in queue");
                // An empty queue leaves currentItem null.
                this.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 消息队列的tip显示项
     */
    static final class TipItem {
        public String text;
        public int color;
        public int length;
        public int id;

        public TipItem(String text, int color, int length, int id) {
            this.text = text;
            this.color = color;
            this.length = length;
            this.id = id;
        }
    }

    @Override
    public final void setVisibility(int state) {
        // Only a view that is already visible animates. A visible-to-visible call replays the show
        // animation for the new tip, and a call that hides it plays the hide animation. A view
        // that is not visible switches without animation.
        if (this.getVisibility() != View.VISIBLE) {
            super.setVisibility(state);
        } else {
            this.clearAnimation();
            if (View.INVISIBLE != state && View.GONE != state) {
                this.startAnimation(showAnimation);
            } else {
                this.startAnimation(hideAnimation);
            }
            super.setVisibility(state);
        }
    }
}
