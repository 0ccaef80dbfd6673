/*
 * Lottie view that acts as the save button and moves through the states start, processing, endErr
 * and endSus. Every animation is requested through playRawComposition, and a callback sets and
 * plays the composition once it has loaded. Sequences are chained with animator listeners: on end,
 * each one cancels, resets the repeat count, removes itself and loads the next resource. The usual
 * order is startProgress and then onSaveResult, while playSaveAnimation handles a save without the
 * loading stage. Clicks use the view's own flag and listener in place of View's.
 */
package com.sollanor.fuport.business.decorate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.RawRes;

import com.airbnb.lottie.LottieAnimationView;
import com.sollanor.fuport.business.animation.ShutterCallback;
import com.sollanor.fuport.facade.R;

/*
 * 页面保存按钮状态类
 */
public class SaveCircleView extends LottieAnimationView {
    private static final int enterPicEditRes = R.raw.enter_pic_edit;
    static final int loadIn1Res = R.raw.load_in_1;
    static final int loadLoopRes = R.raw.load_loop;
    private static final int saveFailedRes = R.raw.save_failed;
    static final int saveSuccess1Res = R.raw.save_success_1;
    static final int saveSuccess2Res = R.raw.save_success_2;
    static final int savePicRes = R.raw.save_pic;
    /**
     * Shadows View's clickable flag. setClickable and isClickable only read and write this field,
     * and onTouchEvent checks it before it delivers a click.
     */
    private boolean clickable;
    private OnClickListener mOnClickListener;

    /**
     * Set to start by the constructor and to processing only by startProgress.
     * LoopOnProcessingListener reads it to decide whether to keep looping.
     */
    com.sollanor.fuport.business.decorate.SaveCircleView.Stuas state;

    /**
     * The repeat count is cleared first so that a -1 left by the loading loop does not make the
     * enter animation repeat.
     */
    public final void playEnterAnimation(boolean isFirstEnter) {
        this.setRepeatCount(0);
        int rawFileRes;
        if (isFirstEnter) {
            rawFileRes = enterPicEditRes;
        } else {
            rawFileRes = R.raw.still;
        }

        playRawComposition(rawFileRes, new ComposePlayCallback(this));
    }

    /**
     * The state is assigned after the play call because playSaveSuccessAnimation branches on the
     * previous state. If the state was processing, neither success branch plays anything and only
     * the state changes.
     */
    public final void onSaveResult(boolean isSuccess, boolean isSaveFinish) {
        if (isSuccess) {
            this.playSaveSuccessAnimation(isSaveFinish);
            this.state = com.sollanor.fuport.business.decorate.SaveCircleView.Stuas.endSus;
        } else {
            this.playSaveFailedAnimation();
            this.state = com.sollanor.fuport.business.decorate.SaveCircleView.Stuas.endErr;
        }

    }

    /**
     * From start: save_pic plays, and its end listener sets endSus and plays save_success_1. From
     * any other state it goes straight to endSus and save_success_1. On failure it plays the
     * failed animation and sets endErr.
     */
    public final void playSaveAnimation(boolean isSuccess) {
        if (isSuccess) {
            if (this.state == com.sollanor.fuport.business.decorate.SaveCircleView.Stuas.start) {
                this.cancelAnimation();
                this.setRepeatCount(0);
                playRawComposition(savePicRes, new ComposePlayCallback(this));
                // 保存动画播完后切换到保存成功动画
                this.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        SaveCircleView.this.cancelAnimation();
                        SaveCircleView.this.setRepeatCount(0);
                        SaveCircleView.this.removeAnimatorListener(this);
                        SaveCircleView.this.state = com.sollanor.fuport.business.decorate.SaveCircleView.Stuas.endSus;
                        playRawComposition(saveSuccess1Res, new ComposePlayCallback(SaveCircleView.this));
                    }
                });
            } else {
                this.cancelAnimation();
                this.setRepeatCount(0);
                this.state = com.sollanor.fuport.business.decorate.SaveCircleView.Stuas.endSus;
                playRawComposition(saveSuccess1Res, new ComposePlayCallback(this));
            }
        } else {
            this.playSaveFailedAnimation();
            this.state = com.sollanor.fuport.business.decorate.SaveCircleView.Stuas.endErr;
        }

    }

    /**
     * The second listener is built first so that both branches can attach it; it plays
     * save_success_2 when save_success_1 ends.
     */
    private void playSaveSuccessAnimation(final boolean playSecond) {
        final AnimatorListenerAdapter successSecondListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                SaveCircleView.this.cancelAnimation();
                SaveCircleView.this.setRepeatCount(0);
                SaveCircleView.this.removeAnimatorListener(this);
                playRawComposition(saveSuccess2Res, new ComposePlayCallback(SaveCircleView.this));
            }
        };
        // From start, the chain is save_pic, then save_success_1, then save_success_2, the last
        // only when playSecond is true. The listener is added before the load so that it catches
        // the end of save_pic.
        if (this.state == com.sollanor.fuport.business.decorate.SaveCircleView.Stuas.start) {
            this.cancelAnimation();
            this.setRepeatCount(0);
            AnimatorListenerAdapter successFirstListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    SaveCircleView.this.cancelAnimation();
                    SaveCircleView.this.setRepeatCount(0);
                    playRawComposition(saveSuccess1Res, new ComposePlayCallback(SaveCircleView.this));
                    SaveCircleView.this.removeAnimatorListener(this);
                    if (playSecond) {
                        SaveCircleView.this.addAnimatorListener(successSecondListener);
                    }

                }
            };
            this.addAnimatorListener(successFirstListener);
            playRawComposition(savePicRes, new ComposePlayCallback(this));
        } else if (this.state == com.sollanor.fuport.business.decorate.SaveCircleView.Stuas.endErr) {
            this.cancelAnimation();
            this.setRepeatCount(0);
            this.addAnimatorListener(successSecondListener);
            playRawComposition(saveSuccess1Res, new ComposePlayCallback(this));
        }

    }

    /**
     * Cancels any running or looping animation and clears the repeat count, so the failed
     * animation plays only once.
     */
    private void playSaveFailedAnimation() {
        this.cancelAnimation();
        this.setRepeatCount(0);
        playRawComposition(saveFailedRes, new ComposePlayCallback(this));
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public boolean isClickable() {
        return this.clickable;
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view still consumes the event but never clicks. A view that is not clickable
        // returns false, so the event goes on to the parent.
        if (!this.isEnabled()) {
            return true;
        } else if (!this.clickable) {
            return false;
        } else {
            switch (event.getAction()) {
                // The click fires on release wherever the finger is. A listener must be set before
                // the first release while clickable.
                case MotionEvent.ACTION_UP:
                    OnClickListener listener = this.mOnClickListener;
                    listener.onClick(this);
                    break;
                default:
                    break;
            }

            return true;
        }
    }

    /**
     * The save runs: load_in_1 plays once, then LoopOnProcessingListener loops load_loop until
     * onSaveResult ends the processing state.
     */
    public final void startProgress() {
        this.state = com.sollanor.fuport.business.decorate.SaveCircleView.Stuas.processing;
        this.setRepeatCount(0);
        // The listener is registered before load_in_1 is requested so that it sees that animation
        // end while the state is still processing.
        this.addAnimatorListener(new LoopOnProcessingListener(this));
        playRawComposition(loadIn1Res, new ComposePlayCallback(this));
    }

    public final boolean isSaveSucceeded() {
        return this.state == com.sollanor.fuport.business.decorate.SaveCircleView.Stuas.endSus;
    }

    /**
     * New views begin in start and can be clicked.
     */
    public SaveCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.state = com.sollanor.fuport.business.decorate.SaveCircleView.Stuas.start;
        this.clickable = true;
    }

    public SaveCircleView(Context context) {
        this(context, null);
    }

    public SaveCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every animation passes through ShutterManager. The callback it is given decides what happens
     * once the composition has loaded: play, play once, or reset to the first frame.
     */
    static void playRawComposition(@RawRes int rawFileRes, ShutterCallback block) {
        com.sollanor.fuport.business.animation.ShutterManager.INSTANCE.loadAnimation(rawFileRes, block);
    }

    /**
     * start is the initial state, processing is set by startProgress, and endErr and endSus are
     * set by the result methods.
     */
    enum Stuas {
        start,
        processing,
        endErr,
        endSus
    }
}
