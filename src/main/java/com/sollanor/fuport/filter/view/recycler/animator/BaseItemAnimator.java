/*
 * Each item goes through the same stages. animateRemove, animateAdd and animateMove queue holders
 * in the pending lists, and runPendingAnimations starts them. Running moves sit in mMoveAnimations
 * until they end, and every end is reported to the RecyclerView. isRunning is true while any of
 * the six lists holds a holder, and dispatchFinishedWhenDone reports that all work is finished
 * once they are all empty. isRunning and endAnimations can see a running removal or addition only
 * through mRemoveAnimations and mAddAnimations, so subclass animations have to be tracked there.
 */
package com.sollanor.fuport.filter.view.recycler.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator base of the filter lists: subclasses draw the removal (animateRemoveImpl) and the
 * addition (animateAdd, animateAddImpl); this class queues them, slides moved items into place,
 * runs removals, moves and additions in that order, and reports each end to the RecyclerView.
 * Changes are not animated.
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {

    /**
     * These lists hold holders queued by animateRemove, animateAdd and animateMove until
     * runPendingAnimations starts them and clears the lists.
     */
    protected final List<RecyclerView.ViewHolder> mPendingRemovals = new ArrayList<>();
    protected final List<RecyclerView.ViewHolder> mPendingAdditions = new ArrayList<>();
    protected final List<RecyclerView.ViewHolder> mPendingMoves = new ArrayList<>();
    /**
     * These lists hold holders whose animation has started. This class fills only mMoveAnimations
     * (in animateMoveImpl); removals and additions are added here from outside this class.
     */
    protected final List<RecyclerView.ViewHolder> mRemoveAnimations = new ArrayList<>();
    protected final List<RecyclerView.ViewHolder> mAddAnimations = new ArrayList<>();
    protected final List<RecyclerView.ViewHolder> mMoveAnimations = new ArrayList<>();

    public abstract void animateRemoveImpl(RecyclerView.ViewHolder holder);

    public abstract void animateAddImpl(RecyclerView.ViewHolder holder);

    /**
     * Sets the duration of the slide in animateMoveImpl. Override it to change the slide without
     * changing the RecyclerView's move duration.
     */
    public long getItemMoveDuration() {
        return getMoveDuration();
    }

    /**
     * The arguments are ignored, and the plain change duration is returned in every case.
     */
    public long getChangeDuration(boolean reused, boolean hasPayload, boolean isNewHolder) {
        return getChangeDuration();
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Stops any running animation first, so the queued one starts from the view's current
        // state.
        resetAnimation(holder);
        mPendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        resetAnimation(holder);
        mPendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // The item may still be offset by an unfinished move. Adding that translation makes the
        // new slide start from where the item is drawn.
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        resetAnimation(holder);
        // When there is nothing to slide, the move is reported finished at once, and false tells
        // the RecyclerView that no run is needed.
        if (fromX == toX && fromY == toY) {
            dispatchMoveFinished(holder);
            return false;
        }
        // The view is pushed back to its old place by translation, and animateMoveImpl then slides
        // it to 0. Example: fromX 100 with translation -20 gives 80, and toX 50 sets translationX
        // to 30.
        view.setTranslationX(fromX - toX);
        view.setTranslationY(fromY - toY);
        mPendingMoves.add(holder);
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
        int fromLeft, int fromTop, int toLeft, int toTop) {
        // Changes are reported finished at once, old holder first, and false means nothing is
        // queued.
        dispatchChangeFinished(oldHolder, true);
        // A change that keeps the same holder gets only one report.
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // Each list is walked through a copy, so changes to the list during the loop cannot break
        // the iteration. All three groups start in this same call, with no delay between them.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mPendingRemovals)) {
            animateRemoveImpl(holder);
        }
        mPendingRemovals.clear();
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mPendingMoves)) {
            animateMoveImpl(holder);
        }
        mPendingMoves.clear();
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mPendingAdditions)) {
            animateAddImpl(holder);
        }
        mPendingAdditions.clear();
    }

    private void animateMoveImpl(final RecyclerView.ViewHolder holder) {
        mMoveAnimations.add(holder);
        holder.itemView.animate().translationX(0).translationY(0).setDuration(getItemMoveDuration())
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    dispatchMoveStarting(holder);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // A view's property animator is reused by later animations, so its listener is
                    // cleared here; otherwise this end handler would also run for them.
                    holder.itemView.animate().setListener(null);
                    // The translation is set to exactly 0 so the view rests in its layout position
                    // even if the animation ended early.
                    holder.itemView.setTranslationX(0);
                    holder.itemView.setTranslationY(0);
                    dispatchMoveFinished(holder);
                    mMoveAnimations.remove(holder);
                    // All animations are reported finished only when this was the last item in any
                    // list.
                    dispatchFinishedWhenDone();
                }
            }).start();
    }

    /** Stops whatever runs on the item's view, so a new animation starts from a still view. */
    protected void resetAnimation(RecyclerView.ViewHolder holder) {
        holder.itemView.animate().cancel();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        holder.itemView.animate().cancel();
        holder.itemView.setTranslationX(0);
        holder.itemView.setTranslationY(0);
        // A pending holder is dropped from its queue and reported finished. A pending addition
        // also gets alpha 1.
        if (mPendingRemovals.remove(holder)) {
            dispatchRemoveFinished(holder);
        }
        if (mPendingAdditions.remove(holder)) {
            holder.itemView.setAlpha(1f);
            dispatchAddFinished(holder);
        }
        if (mPendingMoves.remove(holder)) {
            dispatchMoveFinished(holder);
        }
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        // A snapshot is taken because endAnimation removes holders from the pending lists while
        // they are being walked.
        List<RecyclerView.ViewHolder> all = new ArrayList<>();
        all.addAll(mPendingRemovals);
        all.addAll(mPendingAdditions);
        all.addAll(mPendingMoves);
        all.addAll(mRemoveAnimations);
        all.addAll(mAddAnimations);
        all.addAll(mMoveAnimations);
        for (RecyclerView.ViewHolder holder : all) {
            endAnimation(holder);
        }
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !mPendingRemovals.isEmpty() || !mPendingAdditions.isEmpty() || !mPendingMoves.isEmpty()
            || !mRemoveAnimations.isEmpty() || !mAddAnimations.isEmpty() || !mMoveAnimations.isEmpty();
    }

    /** Tells the RecyclerView once nothing is left to run. */
    protected void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }
}
