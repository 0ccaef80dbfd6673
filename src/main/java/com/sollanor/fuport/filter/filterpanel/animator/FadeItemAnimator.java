/*
 * Fades RecyclerView items: a removed item's view goes from its current alpha to 0, and an added
 * item's view goes from 0 to 1, each through the view's ViewPropertyAnimator. Each running holder
 * stays in the base class's mRemoveAnimations or mAddAnimations list from start until the end
 * callback. That callback reports the finish, drops the holder and calls dispatchFinishedWhenDone.
 * Cancel, pause and end all put the view back to full alpha, so a recycled view is never left
 * transparent. Move and change durations come from the two public fields, which the owner sets
 * directly.
 */
package com.sollanor.fuport.filter.filterpanel.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.filter.view.recycler.animator.BaseItemAnimator;

public final class FadeItemAnimator extends BaseItemAnimator {

    /**
     * Returned unchanged by getChangeDuration, whatever flags it gets; 0 until set.
     */
    public int changeDuration;

    /**
     * Returned by getItemMoveDuration, apart from any value given to the inherited
     * setMoveDuration.
     */
    public int moveDuration;

    @Override
    public final void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        final ViewPropertyAnimator animation = view.animate();
        // The holder is recorded before start so it counts as running as soon as the fade is
        // queued; onAnimationEnd removes it again.
        mRemoveAnimations.add(holder);
        animation.setDuration(getRemoveDuration())
                .alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationStart(Animator animator) {
                        dispatchRemoveStarting(holder);
                    }

                    @Override
                    public final void onAnimationCancel(Animator animator) {
                        super.onAnimationCancel(animator);
                        resetView(view);
                    }

                    @Override
                    public final void onAnimationPause(Animator animator) {
                        super.onAnimationPause(animator);
                        resetView(view);
                    }

                    @Override
                    public final void onAnimationEnd(Animator animator) {
                        // View.animate() hands back the same animator for this view on every call,
                        // so the listener is cleared first to keep later animations on the reused
                        // view from firing these callbacks.
                        animation.setListener(null);
                        dispatchRemoveFinished(holder);
                        mRemoveAnimations.remove(holder);
                        dispatchFinishedWhenDone();
                        resetView(view);
                    }
                }).start();
    }

    @Override
    public final boolean animateAdd(RecyclerView.ViewHolder holder) {
        resetAnimation(holder);
        // The view starts invisible here so the fade in animateAddImpl runs from 0 to full alpha;
        // returning true leaves the holder queued in mPendingAdditions instead of animating at
        // once.
        holder.itemView.setAlpha(0f);
        mPendingAdditions.add(holder);
        return true;
    }

    @Override
    public final void animateAddImpl(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        final ViewPropertyAnimator animation = view.animate();
        mAddAnimations.add(holder);
        animation.alpha(1f).
                setDuration(getAddDuration())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationStart(Animator animator) {
                        dispatchAddStarting(holder);
                    }

                    @Override
                    public final void onAnimationCancel(Animator animator) {
                        super.onAnimationCancel(animator);
                        resetView(view);
                    }

                    @Override
                    public final void onAnimationPause(Animator animator) {
                        super.onAnimationPause(animator);
                        resetView(view);
                    }

                    @Override
                    public final void onAnimationEnd(Animator animator) {
                        animation.setListener(null);
                        dispatchAddFinished(holder);
                        mAddAnimations.remove(holder);
                        dispatchFinishedWhenDone();
                        resetView(view);
                    }
                }).start();
    }

    static void resetView(@Nullable View view) {
        if (view == null) {
            return;
        }
        view.setAlpha(1f);
    }

    @Override
    public final long getItemMoveDuration() {
        return moveDuration;
    }

    @Override
    public final long getChangeDuration(boolean reused, boolean hasPayload, boolean isNewHolder) {
        return changeDuration;
    }

}
