/*
 * Runs on the main thread after CollectionGuide posts it, showing the collection tip next to the
 * cached view for pendingEffectId. If the cache holds no live view for that id, it does nothing
 * and the preference flag stays 0, so a later post can try again. Once a view is found it becomes
 * the guide's target; a popup is built and stored weakly on the guide, and the flag is set to 1,
 * which stops further caching and posting.
 */
package com.sollanor.fuport.effect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sollanor.fuport.common.storage.SettingsStore.CameraPrefs;
import com.sollanor.fuport.libeffect.R;
import com.sollanor.fuport.uimodule.view.DialogTipsTextView;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.utils.DisplayUtils;

import java.lang.ref.WeakReference;

public final class ShowGuideTask implements Runnable {
    final CollectionGuide collectionGuide;
    final Context context;

    public ShowGuideTask(CollectionGuide collectionGuide, Context context) {
        this.collectionGuide = collectionGuide;
        this.context = context;
    }

    @Override
    public final void run() {
        WeakReference<View> viewWeakReference;

        View view = null;
        // An empty cache, a missing id or a collected reference all leave view as null.
        if (this.collectionGuide.viewCache != null
                && this.collectionGuide.viewCache.size() > 0) {
            viewWeakReference = this.collectionGuide.viewCache.get(this.collectionGuide.pendingEffectId);
            if (viewWeakReference != null && viewWeakReference.get() != null) {
                view = viewWeakReference.get();
            }
        }
        if (view != null) {
            CollectionGuide collectionGuide = this.collectionGuide;
            Context context = this.context;
            collectionGuide.mTargetView = view;
            if (context != null && collectionGuide.guidePopup == null || collectionGuide.guidePopup.get() == null) {
                DialogTipsTextView tipsTextView = new DialogTipsTextView(this.context);
                tipsTextView.setText(context.getString(R.string.str_effect_collection_tip));
                tipsTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
                tipsTextView.setTextColor(Color.WHITE);
                int padding = DisplayUtils.dpToPx(8.0F);
                tipsTextView.setPadding(padding, padding, padding, padding);
                // The popup takes no touches itself and dismisses on an outside touch.
                PopupWindow window = new PopupWindow(tipsTextView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // A color value of 0 gives a transparent background behind the tip text.
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setOutsideTouchable(true);
                window.setTouchable(false);
                window.setAnimationStyle(R.style.anim_pop_show);

                // showAsDropDown places the popup below the anchor's left edge, and these offsets
                // shift it. For example, at a density of 2, an anchor 100px high gives y = 100 +
                // 100 = 200, which moves the popup up by 200px. An anchor 60px wide gives x = (144
                // - 60) / 2 = 42, which moves it left by 42px.
                int y = collectionGuide.mTargetView.getMeasuredHeight();
                y += DisplayUtils.dpToPx(50.0F);
                int x = (DisplayUtils.dpToPx(72.0F) - collectionGuide.mTargetView.getMeasuredWidth()) / 2;
                window.showAsDropDown(collectionGuide.mTargetView, -x, -y);
                collectionGuide.guidePopup = new WeakReference<>(window);
            }
            // The flag is written whenever a view was found, even when an existing popup meant no
            // new one was built.
            com.sollanor.fuport.common.storage.SettingsStore sp = CameraPrefs.INSTANCE;
            sp.setInt("sys_effect_collection_new_guide_showed", 1);
            Logger.d(CollectionGuide.TAG, "yes, find view to show");
        }
    }
}
