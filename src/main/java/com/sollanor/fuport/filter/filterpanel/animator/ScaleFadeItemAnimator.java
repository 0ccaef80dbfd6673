/*
 * Animates RecyclerView items by fading and scaling about the view's pivot: removal shrinks the
 * view to zero size while fading to alpha 0, and addition grows it from zero to full size while
 * fading in. A running holder sits in mRemoveAnimations or mAddAnimations. The end callback clears
 * the listener, reports the finish, drops the holder and calls dispatchFinishedWhenDone. Cancel,
 * pause and end restore alpha and both scales to 1, and move and change durations are fixed at 120
 * ms.
 */
package com.sollanor.fuport.filter.filterpanel.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.sollanor.fuport.filter.view.recycler.animator.BaseItemAnimator;

public final class ScaleFadeItemAnimator extends BaseItemAnimator {

    @Override
    public final void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        final ViewPropertyAnimator animation = view.animate();
        mRemoveAnimations.add(holder);
        // Alpha and both scale axes reach 0 together over the remove duration, so the item shrinks
        // toward its pivot as it disappears.
        animation.setDuration(getRemoveDuration())
                .alpha(0)
                .scaleX(0f)
                .scaleY(0f)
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
                        // The view's ViewPropertyAnimator is the same object on every animate()
                        // call, so dropping the listener first stops these callbacks from running
                        // for the next animation on this view.
                        animation.setListener(null);
                        dispatchRemoveFinished(holder);
                        mRemoveAnimations.remove(holder);
                        dispatchFinishedWhenDone();
                        // Without this reset a recycled holder would come back invisible and at
                        // zero scale.
                        resetView(view);
                    }
                }).start();
    }

    @Override
    public final boolean animateAdd(RecyclerView.ViewHolder holder) {
        resetAnimation(holder);
        // Only alpha is zeroed while queued; the scale is set to 0 later in animateAddImpl just
        // before the grow starts.
        holder.itemView.setAlpha(0f);
        mPendingAdditions.add(holder);
        return true;
    }

    @Override
    public final void animateAddImpl(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        final ViewPropertyAnimator animation = view.animate();
        // Setting scale right before start makes the grow run from 0 to 1 rather than from
        // whatever scale the reused view last had.
        view.setScaleX(0f);
        view.setScaleY(0f);
        mAddAnimations.add(holder);
        animation.alpha(1f).scaleX(1f).scaleY(1f).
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

    // Restores the view to its fully visible, unscaled state.
    static void resetView(@Nullable View view) {
        if (view == null) {
            return;
        }
        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);
    }

    @Override
    public final long getItemMoveDuration() {
        // Fixed at 120 ms; unlike the fade-only animator there is no field to change it.
        return 120;
    }

    @Override
    public final long getChangeDuration(boolean reused, boolean hasPayload, boolean isNewHolder) {
        return 120;
    }

}
