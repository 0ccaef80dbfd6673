/*
 * Finishes the slide-down started by the panel's empty-area click: when the animation ends, it
 * sets the panel GONE and calls onHidden.
 */
package com.sollanor.fuport.editor.panel.music

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class HideAnimatorListener(val panel: ChooseMusicPanel) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animator: Animator?) {
        super.onAnimationEnd(animator)
        panel.run {
            visibility = View.GONE
            iMusicPanelOperateLsn?.onHidden()
        }
    }
}
