/*
 * Filter entry button that normally shows a themed static drawable but can swap in a remote icon
 * bitmap with a shrink-and-grow animation. loadIcon records the URL and asks ImageLoader for a
 * bitmap only when dynamicIcon is true. bitmapCallback stores a copy in iconBitmap and shows it if
 * the button is visible; otherwise onVisibilityChanged shows it later. bitmapShown records whether
 * the animation has already run for the current URL, so repeat displays set the bitmap directly.
 */
package com.sollanor.fuport.filter.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.libfilter.R;
import com.sollanor.fuport.uimodule.view.ImageTextBtn;
import com.lm.components.imagecache.ImageLoader;

import org.jetbrains.annotations.NotNull;

public class FilterBtnView extends ImageTextBtn {
   /**
    * Set as soon as the animation starts, and cleared only when loadIcon receives a different URL.
    */
   boolean bitmapShown;
   boolean useLightIcon;
   final String TAG = "FilterButton";
   public boolean beautyEntryEnabled = false;
   private boolean changeImageOnVisible = true;
   public boolean dynamicIcon = false;
   private String iconUrl = "";
   public Bitmap iconBitmap;
   private ImageLoader.LoadCallback bitmapCallback = new ImageLoader.LoadCallback() {
      @Override
      public final void onBitmapLoaded(@NotNull String s, @NotNull Bitmap bitmap) {
         // Keeps its own immutable ARGB_8888 copy rather than the bitmap instance the loader
         // passed in.
         FilterBtnView.this.iconBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
         // If the button is hidden, the copy just waits in iconBitmap for onVisibilityChanged.
         if (FilterBtnView.this.icon != null && FilterBtnView.this.getVisibility() == View.VISIBLE) {
            if (!FilterBtnView.this.bitmapShown) {
               FilterBtnView.this.startIconAnimation();
            } else {
               FilterBtnView.this.setImageBitmap(FilterBtnView.this.iconBitmap);
            }
         }
      }

      @Override
      public final void onLoadFailed() {
         // On failure the button falls back to the themed static drawable, and iconBitmap stays
         // null as loadIcon left it.
         if (FilterBtnView.this.icon != null) {
            FilterBtnView.this.setBtnImageRes(FilterBtnView.this.useLightIcon ? R.drawable.camera_ic_filter_w : R.drawable.camera_ic_filter_b);
         }
      }
   };
   Handler mUiHandler = new Handler(Looper.getMainLooper());

   public FilterBtnView(@NonNull Context context, @Nullable AttributeSet set) {
      super(context, set, 0);
      this.textView.setText(mContext.getString(R.string.str_normal_filter));


      beautyEntryEnabled = SettingsStore.CameraPrefs.INSTANCE.getInt(20053, 0) == 1;
      redTipView.setVisibility(beautyEntryEnabled ? View.VISIBLE : View.GONE);

      featureSupported = FuCore.getInstance().checkNewUserAndMark();

   }

   public void setIsVisibilityChangeImage(boolean isVisibilityChangeImage) {
      this.changeImageOnVisible = isVisibilityChangeImage;
   }

   public void setBtnTextVisible(boolean isVisible) {
      if (null != this.textView) {
         this.textView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
      }

   }

   @Override
   public void setEnabled(boolean enable) {
      super.setEnabled(enable);
      this.icon.setEnabled(enable);
      this.textView.setEnabled(enable);
   }

   private boolean featureSupported;

   public final void show() {
      if (this.getVisibility() != View.VISIBLE) {
         this.setVisibility(View.VISIBLE);
         if (this.redTipView != null) {
            this.redTipView.setVisibility(featureSupported && beautyEntryEnabled ? View.VISIBLE: View.GONE);
         }

      }
   }

   public final void hide() {
      if (this.getVisibility() == View.VISIBLE) {
         this.setVisibility(View.INVISIBLE);
      }
   }

   @Override
   public void onVisibilityChanged(@NonNull View changedView, int visibility) {
      super.onVisibilityChanged(changedView, visibility);
      if (visibility == View.VISIBLE && this.changeImageOnVisible) {
         // With no bitmap, the button shows the static drawable and retries with the URL stored
         // under sys_filter_board_icon_url; loadIcon requests it only if dynamicIcon is true.
         if (this.iconBitmap == null) {
            this.setBtnImageRes(this.useLightIcon ? R.drawable.camera_ic_filter_w : R.drawable.camera_ic_filter_b);
            String storedIconUrl = SettingsStore.CameraPrefs.INSTANCE.getString("sys_filter_board_icon_url", "");
            if (!TextUtils.isEmpty(storedIconUrl)) {
               this.loadIcon(storedIconUrl);
            }

            return;
         }

         // The animation already ran for this URL, so the bitmap is simply shown again.
         if (this.bitmapShown) {
            this.setImageBitmap(this.iconBitmap);
            return;
         }

         this.startIconAnimation();
      }

   }

   /**
    * Returns early when there is no bitmap. Otherwise it runs two 250 ms phases: the static
    * drawable shrinks from scale 1 to 0, then the bitmap grows from 0 to 1, about 500 ms in all.
    */
   final void startIconAnimation() {
      if (this.iconBitmap == null) {
         return;
      }
      this.setBtnImageRes(useLightIcon ? R.drawable.camera_ic_filter_w : R.drawable.camera_ic_filter_b);
      // shrink the current icon, then grow it back showing the loaded bitmap
      ValueAnimator scaleUpAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
      ValueAnimator scaleDownAnimator = ValueAnimator.ofFloat(new float[]{1.0F, 0.0F});
      scaleDownAnimator.setDuration(250L);
      scaleUpAnimator.setDuration(250L);
      scaleUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
         @Override
         public final void onAnimationUpdate(ValueAnimator animation) {
            float fraction = animation.getAnimatedFraction();
            // The first frames of the grow phase swap in the bitmap while the scale is near 0, so
            // the change cannot be seen.
            if (fraction < 0.01F) {
               FilterBtnView.this.setImageBitmap(FilterBtnView.this.iconBitmap);
            }

            FilterBtnView.this.icon.setScaleX(fraction);
            FilterBtnView.this.icon.setScaleY(fraction);
         }
      });
      scaleDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
         @Override
         public final void onAnimationUpdate(ValueAnimator animation) {
            float fraction = animation.getAnimatedFraction();
            FilterBtnView.this.icon.setScaleX(1.0F - fraction);
            FilterBtnView.this.icon.setScaleY(1.0F - fraction);
            // Starts the grow phase from inside the shrink's update listener once the shrink is
            // nearly complete.
            if (fraction > 0.99F) {
               scaleUpAnimator.start();
            }

         }
      });
      scaleDownAnimator.start();
      // Set before the animation ends, so a bitmap that arrives or a visibility change during the
      // animation sets the image directly.
      this.bitmapShown = true;
   }


   /**
    * A loaded bitmap is kept whatever the theme; only the static drawable and the text colour
    * follow useLightIcon.
    */
   public final void applyTheme(boolean useLightIcon) {
      this.useLightIcon = useLightIcon;
      if (null != this.icon) {
         if (this.iconBitmap == null) {
            this.setBtnImageRes(useLightIcon ? R.drawable.camera_ic_filter_w : R.drawable.camera_ic_filter_b);
         } else {
            this.setImageBitmap(this.iconBitmap);
         }

         this.setBtnTextColor(useLightIcon);
      }

   }

   /**
    * Turning dynamic icons off drops any loaded bitmap and restores the static drawable. Turning
    * them on only sets the flag, and nothing loads until loadIcon is called.
    */
   public void setDynamicIcon(boolean dynamic) {
      this.dynamicIcon = dynamic;
      if (!dynamic && this.iconBitmap != null) {
         this.setBtnImageRes(useLightIcon ? R.drawable.camera_ic_filter_w : R.drawable.camera_ic_filter_b);
         this.iconBitmap = null;
      }

   }

   public final void loadIcon(String url) {
      // Cleared first, so until the callback delivers, visibility changes and applyTheme treat the
      // button as having no bitmap.
      this.iconBitmap = null;
      if (!TextUtils.isEmpty(url)) {
         // The same URL keeps bitmapShown, so reloading it shows the result without animating
         // again.
         if (!url.equals(this.iconUrl)) {
            this.bitmapShown = false;
            this.iconUrl = url;
         }

         if (this.dynamicIcon) {
            // Requests the image at the view's current size, and both sizes are 0 before layout.
            ImageLoader.INSTANCE.loadImage(this.getContext(), url, this.bitmapCallback, this.getWidth(), this.getHeight());
            return;
         }
      }

      // Reached for an empty URL or when dynamic icons are off.
      this.setBtnImageRes(this.useLightIcon ? R.drawable.camera_ic_filter_w : R.drawable.camera_ic_filter_b);
   }

}
