/*
 * Posted task that resets a FilterBtnView to camera_ic_filter_w when its useLightIcon is set, or
 * camera_ic_filter_b otherwise, reading the flag only when it runs.
 */
package com.sollanor.fuport.filter.view;

import com.sollanor.fuport.libfilter.R;

public final class FilterBtnThemeRunnable implements Runnable {
   final FilterBtnView view;

   public FilterBtnThemeRunnable(FilterBtnView view) {
      this.view = view;
   }

   @Override
   public final void run() {
      this.view.setBtnImageRes(this.view.useLightIcon ? R.drawable.camera_ic_filter_w : R.drawable.camera_ic_filter_b);
   }
}
