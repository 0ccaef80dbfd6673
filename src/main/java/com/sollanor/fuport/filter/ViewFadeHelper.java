/*
 * Fades one view in or out over 200 ms with its ViewPropertyAnimator. Visibility is switched so a
 * fading-in view shows and a faded-out view stays hidden, and an optional action can run along
 * with each fade.
 */
package com.sollanor.fuport.filter;

import android.view.View;

public final class ViewFadeHelper
{
    /**
     * A faded-out view is made INVISIBLE, so it keeps its layout space.
     */
    int hiddenVisibility = View.INVISIBLE;
    View mView;

    public ViewFadeHelper(View view)
    {
        this.mView = view;
    }

    public final void fadeIn(final Runnable action)
    {
        // The view is made visible and the action run when the fade starts.
        this.mView.animate().alpha(1.0F).setDuration(200L).withStartAction(new Runnable()
        {
            public final void run()
            {
                // The animation goes from the current alpha, so a view already at full alpha just
                // becomes visible.
                if (ViewFadeHelper.this.mView.getVisibility() != View.VISIBLE)
                    ViewFadeHelper.this.mView.setVisibility(View.VISIBLE);
                if (action != null)
                    action.run();
            }
        }).start();
    }

    public final void fadeOut(final Runnable action)
    {
        // Visibility changes and the action runs only at the end of the fade; ViewPropertyAnimator
        // skips end actions when the animation is cancelled.
        this.mView.animate().alpha(0.0F).setDuration(200L).withEndAction(new Runnable()
        {
            public final void run()
            {
                if (ViewFadeHelper.this.mView.getVisibility() != ViewFadeHelper.this.hiddenVisibility)
                    ViewFadeHelper.this.mView.setVisibility(ViewFadeHelper.this.hiddenVisibility);
                if (action != null)
                    action.run();
            }
        }).start();
    }
}
