/*
 * Measures the soft keyboard by showing a zero-width, transparent popup over the activity content
 * and watching its window's visible frame. Each layout compares the frame's bottom with a baseline
 * taken while the keyboard is hidden, and sends the difference to the height listener. The
 * expected order is construct, registerLayoutListener, then start once the content view is
 * attached; close clears the listener and dismisses.
 */
package com.sollanor.fuport.editor.panel.keyboard;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public final class SoftInputPopup extends PopupWindow {

    private View anchorView;
    /**
     * Visible-frame bottom with the keyboard hidden, for the orientation held in baseOrientation.
     */
    int baseBottom;
    int baseOrientation;
    public OnHeightChangedListener heightListener;

    Activity activity;

    View contentLayout;


    /**
     * Last nonzero keyboard heights seen for each orientation.
     */
    int portraitHeight;

    int landscapeHeight;

    public SoftInputPopup(Activity activity) {
        super(activity);
        this.activity = activity;

        contentLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(contentLayoutParams);
        contentLayout.setBackgroundColor(0);

        setContentView(contentLayout);

        setSoftInputMode(21);
        setInputMethodMode(1);
        // The activity's content view anchors the popup in start().
        View view = activity.findViewById(android.R.id.content);

        this.anchorView = view;

        setWidth(0);
        setHeight(-1);
        // 记录初始可见区域的底部坐标
        contentLayout.post(new Runnable() {
            @Override
            public final void run() {
                // Runs after the view is attached and laid out. The layout listener may set baseBottom first.
                Rect r = new Rect();
                contentLayout.getWindowVisibleDisplayFrame(r);
                baseBottom = r.bottom;
            }
        });

    }

    /**
     * No height is reported until this runs; each call adds one more listener.
     */
    public final void registerLayoutListener() {
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                if (contentLayout != null) {
                    Point point = new Point();
                    activity.getWindowManager().getDefaultDisplay().getSize(point);
                    Rect r = new Rect();
                    contentLayout.getWindowVisibleDisplayFrame(r);
                    int screenOrientation = activity.getResources().getConfiguration().orientation;
                    if (screenOrientation != baseOrientation || r.bottom > baseBottom) {
                        // First layout, a rotation, or a larger frame once the keyboard hides:
                        // record the baseline for this orientation.
                        baseOrientation = screenOrientation;
                        baseBottom = r.bottom;
                    }
                    // 初始底部与当前可见区域底部的差值，即软键盘占用的高度
                    int nowSoftBottom = baseBottom - r.bottom;
                    // 0 is reported whenever the bottoms match, in either orientation.
                    if (nowSoftBottom == 0) {
                        notifyHeight(0);

                    } else if (screenOrientation == 1) {
                        portraitHeight = nowSoftBottom;
                        notifyHeight(portraitHeight);
                    } else {
                        landscapeHeight = nowSoftBottom;
                        notifyHeight(landscapeHeight);
                    }
                }
            }
        });
    }

    public final void start() {
        // Showing needs the anchor attached to a window; before that the call does nothing and has
        // to be made again.
        if (!isShowing() && this.anchorView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(this.anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public final void close() {
        // The listener is cleared before dismiss, so layouts during dismissal report nothing.
        this.heightListener = null;
        dismiss();
    }

    public final void setHeightListener(OnHeightChangedListener onHeightChangedListener) {
        this.heightListener = onHeightChangedListener;
    }


    final void notifyHeight(int i) {
       // Copied to a local so the null check and the call use the same reference.
       OnHeightChangedListener onHeightChangedListener = this.heightListener;
        if (onHeightChangedListener != null) {
            onHeightChangedListener.onHeightChanged(i);
        }
    }
}
