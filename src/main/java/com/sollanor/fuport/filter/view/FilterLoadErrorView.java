/*
 * Status panel in a ReloadableLayout that switches between a loading spinner and an error tip with
 * an underlined try-again link. showLoading records the uptime when loading began, and
 * showErrorTip uses it to keep the spinner visible for at least 500 ms before showing the error
 * tip. hideStatus hides both. Clicking try again calls the inherited reload(), and
 * setFullScreenRatio recolours the text and the spinner for a transparent or opaque status bar.
 */
package com.sollanor.fuport.filter.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.RotateDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollanor.fuport.libfilter.R;

public class FilterLoadErrorView extends ReloadableLayout {
   View errorTipView;
   private TextView errorTipText;
   private TextView tryAgainText;
   View loadingView;
   private ProgressBar loadingProgress;
   private TextView loadingText;
   /**
    * Uptime in ms set by showLoading; while it is still 0, showErrorTip normally switches at once.
    */
   private long loadStartTime;
   private final int minLoadingMillis;
   private Handler mHandler;


   public FilterLoadErrorView(Context context) {
      this(context, (AttributeSet)null);
   }

   public FilterLoadErrorView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public FilterLoadErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.loadStartTime = 0L;
      this.minLoadingMillis = 500;
      // Bound to the looper of the thread that constructs the view; the delayed error switch runs
      // there.
      this.mHandler = new Handler(Looper.myLooper());
      this.errorTipView = this.findViewById(R.id.error_tip);
      this.errorTipText = this.findViewById(R.id.tv_error_tip);
      this.tryAgainText = this.findViewById(R.id.tv_try_again);
      this.tryAgainText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
      this.tryAgainText.setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick(View it) {
            FilterLoadErrorView.this.reload();
         }
      });
      this.loadingView = this.findViewById(R.id.error_loading);
      this.loadingProgress = this.loadingView.findViewById(R.id.pb_filter_loading);
      this.loadingText = this.loadingView.findViewById(R.id.tv_filter_loading);
   }

   public void setLoadingTips(String text) {
      this.loadingText.setText(text);
   }

   @Override
   public int getContentLayout() {
      return R.layout.layout_filter_load_error_tip;
   }

   public final void showErrorTip() {
      // Example: showLoading at 1000 ms and showErrorTip at 1200 ms give 200, so the switch is
      // posted 300 ms later; at 1600 ms it happens at once.
      final long waitTime = SystemClock.uptimeMillis() - this.loadStartTime;
      if (waitTime >= 500L) {
         this.errorTipView.setVisibility(VISIBLE);
         this.loadingView.setVisibility(GONE);
      } else {
         this.mHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
               if(errorTipView!=null){
                  errorTipView.setVisibility(VISIBLE);
                  loadingView.setVisibility(GONE);
               }
            }
         }, 500L - waitTime);
      }

   }

   public void setFullScreenRatio(boolean isStatusBarTransparent) {
      try {
         //之前的进度bar绘制参数
         Rect bounds = loadingProgress.getIndeterminateDrawable().getBounds();

         RotateDrawable indeterminateDrawable;
         // False selects black text and progress_sticker_loading_b; true selects white text and
         // progress_sticker_loading.
         if (!isStatusBarTransparent) {
            errorTipText.setTextColor(Color.BLACK);
            loadingText.setTextColor(Color.BLACK);

            // The cast throws if the resource is not a RotateDrawable, and then the catch leaves
            // the spinner as it was, though text colours already set stay changed.
            indeterminateDrawable = (RotateDrawable)this.getResources().getDrawable(R.drawable.progress_sticker_loading_b);
            tryAgainText.setTextColor(getResources().getColor(R.color.color_try_again_black));
         } else {
            errorTipText.setTextColor(Color.WHITE);
            loadingText.setTextColor(Color.WHITE);

            indeterminateDrawable = (RotateDrawable)this.getResources().getDrawable(R.drawable.progress_sticker_loading);
            tryAgainText.setTextColor(getResources().getColor(R.color.color_try_again));
         }

         // Copying the saved bounds onto the replacement keeps the spinner drawn in the same area
         // as before.
         this.loadingProgress.setIndeterminateDrawable(indeterminateDrawable);
         this.loadingProgress.getIndeterminateDrawable().setBounds(bounds);
      } catch (Exception e) {
         // keep the current appearance if the drawables cannot be swapped
      }

   }

   /**
    * Must come before showErrorTip for the 500 ms minimum to apply.
    */
   public final void showLoading() {
      this.errorTipView.setVisibility(GONE);
      this.loadingView.setVisibility(VISIBLE);
      this.loadStartTime = SystemClock.uptimeMillis();
   }

   public final void hideStatus() {
      this.errorTipView.setVisibility(GONE);
      this.loadingView.setVisibility(GONE);
   }

   public final void setErrorTip(String tip) {
      this.errorTipText.setText(tip);
   }

}
