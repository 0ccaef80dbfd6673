/*
 * Shows one centered tip text inside a FrameLayout supplied by attachView and can remove it again
 * after a given time. TipController is the view effect wrapped in an EffectWrapper. attachView
 * stores the container, triggerEvent creates the text on first use and updates it, and prepare
 * tears everything down. All state lives in the shared TipView, whose dismiss runnable is posted
 * on the main looper.
 */
package com.sollanor.fuport.effect.gameeffect.engine;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollanor.fuport.effect.gameeffect.base.AbstractViewEffect;
import com.sollanor.fuport.effect.gameeffect.base.EffectWrapper;
import com.sollanor.fuport.effect.gameeffect.base.StickerEffect;

/**
 * 游戏提示文字的管理器
 */
public final class TipEngine extends StickerEffect {

    /**
     * Shared by the controller and its delayed dismiss task; it holds the current container and
     * the current text view.
     */
    final TipView tipView = new TipView();

    public TipEngine() {
        viewEffect = new EffectWrapper(new TipController());
        ((EffectWrapper) viewEffect).bindController(this);
    }

    final class TipController extends AbstractViewEffect {

        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public final void onStop() {
            super.onStop();
        }

        @Override
        public final void attachView(ViewGroup parent) {
            // The parent must be a FrameLayout or this cast throws ClassCastException; the text is
            // later added with FrameLayout layout params.
            tipView.container = (FrameLayout) parent;
        }

        @Override
        public final void prepare() {
            // Cancels any pending dismissal before removing the text, then drops the container, so
            // isReady stays false until attachView runs again.
            mainHandler.removeCallbacks(tipView.mDismissRunnable);
            tipView.dismiss();
            tipView.container = null;
        }

        @Override
        public final boolean isReady() {
            return null != tipView.container;
        }

        @Override
        public final void triggerEvent(String originalText, long duration) {
            // Needs a container from attachView; the TextView is built once and reused until
            // dismiss clears it.
            if (null == tipView.tipText) {
                FrameLayout container = tipView.container;
                TextView textView = new TextView(container.getContext());
                textView.setTextSize(16.0F);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setTextColor(Color.parseColor("#ccffffff"));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                container.addView(textView, params);
                tipView.tipText = textView;
            }
            tipView.tipText.setText(originalText);
            // A duration of 0 or more milliseconds replaces any pending dismissal; for example,
            // 2000 removes the text two seconds after the latest call. A negative duration leaves
            // any dismissal already scheduled in place.
            if (duration >= 0L) {
                mainHandler.removeCallbacks(tipView.mDismissRunnable);
                mainHandler.postDelayed(tipView.mDismissRunnable, duration);
            }
        }

        @Override
        public final View getView() {
            return tipView.container;
        }
    }
}
