/*
 * Shows a tip image in a PopupWindow over the camera screen, pointing at one of its buttons.
 * onReady takes the bitmap, anchor point and type from a TipsModel and scales them from a
 * 1080-pixel-wide layout to the screen width. It then posts the show step and a hide step to the
 * main thread. The show step finds the buttons, places and opens the popup, and counts shows per
 * project in settings. cancel clears the pending steps, and after it onReady does nothing.
 */
package com.sollanor.fuport.business.tips;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.sollanor.fuport.common.bitmap.BitmapUtil;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.datareport.manager.StatsReporter;
import com.sollanor.fuport.facade.R;
import com.lemon.faceu.sdk.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class TipsController implements TipsModel.Callback2{
    /**
     * Volatile, so a cancel on one thread is seen by onReady on another.
     */
    private volatile boolean mIsCanceled = false;
    WeakReference<View> parentRef;
    PopupWindow popupWindow = null;

    Bitmap bitmap;
    /**
     * Popup bounds in window pixels, first sized from the scaled bitmap and then moved so the
     * arrow lands on the anchor.
     */
    Rect region;
    /**
     * The point in the tip image where the arrow tip sits, scaled in place in onReady.
     */
    Point arrowOffset;
    float scale;
    int mScreenWidth;
    boolean outOfBounds = false;
    String projectName;
    Matrix mMatrix = new Matrix();
    int mType;
    private Handler handler;

    /**
     * Order matters: the show step maps each type to an index, and index 3 (the shutter) gives the
     * vertical reference.
     */
    final int[] buttonIds = {R.id.btn_switch_face, R.id.btn_switch_beauty, R.id.btn_switch_filter, R.id.btn_shutter};
    Rect[] buttonRects = new Rect[4];


    public TipsController(View parent) {
        parentRef = new WeakReference<View>(parent);
        android.util.DisplayMetrics dm = parent.getContext().getResources().getDisplayMetrics();
        float density = dm.density;
        int width = dm.widthPixels;
        // Example: a 720-pixel-wide screen gives a scale of about 0.667.
        scale = width / 1080.0f;
        mScreenWidth = width;
        Logger.i("TipsController", "width pixels:" + width + "  density = " + density + "  mScale = " + scale);
        handler = new Handler(Looper.getMainLooper());
    }

    public final void cancel(final int callType) {

        Logger.i("TipsController", "click anchor callback type:" + callType + ", current type:" + mType);

        // Writing -1 into the same per-project key that the show step increments records a
        // dismissal for that project. It happens only when the caller's type matches the tip
        // shown, and on every such call.
        if (callType == mType && mType != 0) {
            SettingsStore.CameraPrefs.INSTANCE.setInt(projectName, -1);
        }

        Logger.i("TipsController", "tips cancel.");

        // Only the first cancel removes the pending steps and posts a hide, so repeated calls are
        // harmless.
        if (mIsCanceled) {
            return;
        }
        mIsCanceled = true;

        handler.removeCallbacks(mShowRunnable);
        handler.removeCallbacks(mHideRunnable);
        handler.post(mHideRunnable);
    }

    @Override
    public final void onReady(TipsModel tipsModel) {
        Logger.i("TipsController", "on ready.");

        // Without a bitmap, an anchor and a project name there is nothing to place or count, so no
        // tip is shown.
        boolean  canShow = tipsModel.mBitmap != null && tipsModel.anchorPoint != null &&
                (!TextUtils.isEmpty(tipsModel.projectName));

        if (!canShow) {
            return;
        }
        if (mIsCanceled) {
            return;
        }
        projectName = tipsModel.projectName;

        bitmap = tipsModel.mBitmap;
        // Sizes are rounded to the nearest pixel. Example: at a scale of 0.667, a 300x150 bitmap
        // gives a 200x100 region, and an anchor of (150,120) becomes (100,80).
        region = new Rect(0, 0, (int) (bitmap.getWidth() * scale + 0.5f),
                (int) (bitmap.getHeight() * scale + 0.5f));
        arrowOffset = tipsModel.anchorPoint;
        arrowOffset.x = (int) (arrowOffset.x * scale + 0.5f);
        arrowOffset.y = (int) (arrowOffset.y * scale + 0.5f);
        mType = tipsModel.mType;

        handler.post(mShowRunnable);

        // The tip closes by itself after 5 seconds unless cancel removes this step first.
        handler.postDelayed(mHideRunnable, 5000);

        if(TextUtils.isEmpty(projectName)){
            projectName = "none";
        }

        final Map<String, String> args = new HashMap<>();
        args.put("tips", "new_material");
        args.put("project", projectName);
        StatsReporter.reportEvent("show_tips", args);
    }

    private Runnable mShowRunnable = new Runnable() {
        @Override
        public final void run() {
            final View parent = parentRef.get();
            if (parent == null || bitmap == null) {
                Logger.e("TipsController", "no parent or on resource.");
                return;
            }

            handleButton();

            Rect anchorRect = null;
            // Type 1 points at the face button, type 2 at the filter button and type 3 at the
            // beauty button. Any other type shows nothing.
            switch (mType) {
                case 1:
                    anchorRect = buttonRects[0];
                    break;
                case 2:
                    anchorRect = buttonRects[2];
                    break;
                case 3:
                    anchorRect = buttonRects[1];
                    break;
                default:
                    anchorRect = null;
            }
            if(anchorRect == null || buttonRects[3] == null){
                Logger.e("TipsController", "no anchor rect type:"+ mType);
                return;
            }

            int tempX = anchorRect.centerX();
            // The arrow sits midway between the top of the anchor button and the top of the
            // shutter. Example: tops at 1000 and 1200 give 1100.
            int tempY = (anchorRect.top + buttonRects[3].top) / 2;
            // Example: with an anchor centre x of 360 and an arrow point of (100,80), dx=260 and
            // dy=1020, so the region becomes (260,1020,460,1120).
            final int dx = tempX - arrowOffset.x;
            final int dy = tempY - arrowOffset.y;
            region.offset(dx, dy);
            Logger.i("TipsController", "before mRegion:" + region);

            // If the region runs past the right edge, its right side is clipped and the image is
            // drawn from its left edge. If it runs past the left edge, the image is shifted left
            // by the overhang (a left of -30 shifts it 30 pixels) and the region starts at 0.
            // Either way the popup narrows to what fits.
            if(region.right > mScreenWidth) {
                outOfBounds = true;
                mMatrix.setTranslate(0, 0);
                region.right = mScreenWidth;
            }
            else if(region.left < 0) {
                outOfBounds = true;
                mMatrix.setTranslate(region.left, 0);
                region.left = 0;
            }
            else{
                outOfBounds = false;
            }

            Logger.i("TipsController", "after mRegion:" + region);
            Bitmap newBitmap = bitmap;
            if (scale != 1.0f) {
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                newBitmap = BitmapUtil.createBitmapSafe(bitmap, bitmap.getWidth(), bitmap.getHeight(), matrix);
            }

            ImageView tipView = new ImageView(parent.getContext());
            tipView.setImageBitmap(newBitmap);
            // Clearing the source bitmap makes any later run of this step return early, so one tip
            // is shown at most once.
            bitmap = null;
            if(outOfBounds) {
                tipView.setScaleType(ImageView.ScaleType.MATRIX);
                tipView.setImageMatrix(mMatrix);
            }
            else {
                tipView.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            tipView.setClickable(true);
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            });


            Logger.i("TipsController","PopupWindow mRegion:"+ region);

            // The popup is exactly the clipped region, and the image is stretched to fill it
            // unless it was clipped.
            PopupWindow popupWindow = new PopupWindow(tipView, region.width(), region.height(), true);

            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(false);
            popupWindow.setTouchable(false);
            popupWindow.setFocusable(false);
            popupWindow.setAnimationStyle(R.style.TipsAnimationStyle);
            popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.START, region.left, region.top);
            TipsController.this.popupWindow = popupWindow;

            // This counts shows per project under the project name key. The count starts at 0 when
            // the key is absent.
            int showCount = SettingsStore.CameraPrefs.INSTANCE.getInt(projectName, 0);
            showCount += 1;
            SettingsStore.CameraPrefs.INSTANCE.setInt(projectName, showCount);

        }
    };

    private Runnable mHideRunnable = new Runnable() {
        @Override
        public final void run() {
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    };

    /**
     * Records each button's on-screen box, in window coordinates, into buttonRects by its index. A
     * button that is not found keeps its previous entry, which is null on the first run.
     */
    private void handleButton() {
        View top = parentRef.get();
        if (top == null) {
            Logger.e("TipsController", "can not with no parent.");
            return;
        }

        int[] location = new int[2];

        for (int i = 0; i < buttonIds.length; i++) {
            View view = top.findViewById(buttonIds[i]);
            if (view == null) {
                Logger.w("TipsController", "button not found index:" + i);
                continue;
            }
            // For the face and beauty buttons the inner icon, if any, gives the box. For the
            // shutter it is the first child of its group.
            if (i == 0 || i == 1) {
                View temp = view.findViewById(R.id.iv_btn_icon);
                if (temp != null) {
                    view = temp;
                }
            } else if (i == 3 && view instanceof ViewGroup) {
                View temp = ((ViewGroup)view).getChildAt(0);
                if(temp != null){
                    view = temp;
                }
            }

            view.getLocationInWindow(location);
            Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            buttonRects[i] = rect;
            Logger.i("TipsController", "index:" + i + ", rect:" + rect);
        }
    }
}
