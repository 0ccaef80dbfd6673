/*
 * Runnable that shows the str_long_click_to_collection text in a popup above the content bar item
 * at the given position, provided that item is laid out; otherwise it only logs. The popup is kept
 * in the static FilterCollectionTip.popup field. Two camera preferences record the showing: one is
 * cleared to 0 before the popup is built, and the other is set to 1 after it is shown.
 */
package com.sollanor.fuport.filter.filterpanel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.filter.FilterCollectionTip;
import com.sollanor.fuport.libfilter.R;
import com.sollanor.fuport.uimodule.view.DialogTipsTextView;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.DisplayUtils;

public final class ShowCollectionTipRunnable implements Runnable {
    final FilterPanelContentBar bar;
    final int position;

    public ShowCollectionTipRunnable(FilterPanelContentBar bar, int position) {
        this.bar = bar;
        this.position = position;
    }

    @Override
    public final void run() {
        if (bar.mContext == null) {
            return;
        }
        View targetView = bar.layoutManager.findViewByPosition(position);
        if (targetView != null) {
            Context context = bar.mContext;
            if (context != null) {
                Logger.i("FilterCollectionGuideHe", "show collection tip");
                SettingsStore.CameraPrefs.INSTANCE.setInt("sys_need_show_filter_collection_tip", 0);
                DialogTipsTextView tipView = new DialogTipsTextView(context);
                tipView.setText(context.getString(R.string.str_long_click_to_collection));
                tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
                tipView.setTextColor(Color.WHITE);
                int p = DisplayUtils.dpToPx(8.0f);
                tipView.setPadding(p, p, p, p);
                // The popup is not focusable and not touchable, so touches go to the views
                // underneath.
                FilterCollectionTip.popup = new PopupWindow((View) tipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                // Color 0 is fully transparent, so only the tip view's own drawing shows.
                FilterCollectionTip.popup.setBackgroundDrawable(new ColorDrawable(0));
                FilterCollectionTip.popup.setOutsideTouchable(true);
                FilterCollectionTip.popup.setTouchable(false);
                FilterCollectionTip.popup.setAnimationStyle(R.style.anim_pop_show);
                // x shifts left by half of 72dp minus the item width, centring a 72dp span on the
                // item, and y lifts the popup from below the anchor to 40dp above its top. At
                // density 3 with a 180x240px item, x = -(216-180)/2 = -18 and y = -(240+120) =
                // -360.
                FilterCollectionTip.popup.showAsDropDown(targetView, -((DisplayUtils.dpToPx(72.0f) - targetView.getMeasuredWidth()) / 2), -((targetView.getMeasuredHeight() + DisplayUtils.dpToPx(40.0f)) - 0));
                SettingsStore.CameraPrefs.INSTANCE.setInt("sys_filter_collection_guide_showed", 1);
            }
        } else {
            Logger.i("FilterPanelContentBar", "view is null");
        }
    }
}
