/*
 * FrameLayout for the snapshot tip. Its fade is driven by two ValueAnimators linked through the
 * nested listeners. While the show animator runs, alpha rises. When it ends, the dismiss animator
 * starts and lowers alpha. When that one ends, the view detaches itself and runs the callback. The
 * nested classes only hold the view or animator they act on, so the animators are built and wired
 * outside this class. The preview image arrives separately through the image-load listener.
 */
package com.sollanor.fuport.business.snapshot

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lm.components.imagecache.ImageLoader
import com.sollanor.fuport.facade.R
import com.sollanor.fuport.uimodule.view.CircleImageView

/**
 * The small round preview of a snapshot that was just saved (layout_snapshot_tips). It fades in,
 * stays, fades out and removes itself; then the callback set by TipsConsumer runs.
 */
class SnapshotTipsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Null until onFinishInflate finds iv_snapshot_preview. A view that is never inflated keeps it
     * null, and the safe calls then skip setting the image.
     */
    var previewView: CircleImageView? = null
        private set
    private var callback: (() -> Unit)? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        previewView = findViewById(R.id.iv_snapshot_preview)
    }

    fun setCallback(callback: () -> Unit) {
        // Only one callback is kept; a later call replaces the earlier one.
        this.callback = callback
    }

    /** Shows the saved picture; a failed load leaves the preview empty. */
    class ImageLoadListener(private val view: SnapshotTipsView) : ImageLoader.LoadCallback {
        override fun onBitmapLoaded(uri: String, bitmap: Bitmap) {
            // Posted to the view's message queue rather than set directly, so the image is set on
            // the UI thread whichever thread calls back.
            view.post { view.previewView?.setImageBitmap(bitmap) }
        }

        override fun onLoadFailed() {}
    }

    /** Fade in: the animator runs from 0 to 100. */
    class ShowUpdateListener(private val view: SnapshotTipsView) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            // Dividing by 100 maps the animator value to alpha, so 50f gives alpha 0.5. The cast
            // requires a Float value, so the animator has to produce floats.
            view.alpha = animation.animatedValue as Float / 100f
        }
    }

    class DismissUpdateListener(private val view: SnapshotTipsView) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            // The mirror of the fade in: 25f gives alpha 0.75, and 100f gives 0.
            view.alpha = 1f - animation.animatedValue as Float / 100f
        }
    }

    /** Starts the dismiss once the view is fully shown. */
    class ShowEndListener(private val dismiss: ValueAnimator) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // The dismiss animator is started only from the show animator's end, so the view is
            // fully visible before it fades out.
            dismiss.start()
        }
    }

    class DismissEndListener(private val view: SnapshotTipsView) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            (view.parent as? ViewGroup)?.removeView(view)
            view.callback?.invoke()
        }
    }
}
