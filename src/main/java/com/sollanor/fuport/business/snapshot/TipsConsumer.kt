/*
 * Shows a short-lived tip view when a capture succeeds, with a bordered preview of the saved
 * image, and queues the save report. The incoming item is the file path emitted by CaptureTask.
 * Two animators drive the tip: a 280 ms show animation, and a 200 ms dismiss animation with a 360
 * ms start delay. The dismiss animator is handed to the show animator's end listener. The view is
 * given FinishCallback, which ends the capture through finishCapture.
 */
package com.sollanor.fuport.business.snapshot

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.sollanor.fuport.facade.R
import com.sollanor.fuport.uimodule.anim.EaseInterpolators
import com.lm.components.imagecache.ImageLoader
import com.lm.components.thread.task.TaskRunner
import com.lm.components.utils.DisplayUtils
import io.reactivex.functions.Consumer

class TipsConsumer<T>(
    private val helper: SnapshotHelper,
    private val container: ViewGroup,
    private val darkTheme: Boolean
) : Consumer<T> {
    override fun accept(o: T) {
        // The cast holds because CaptureTask emits String file paths.
        val path = o as String
        val view = LayoutInflater.from(container.context)
            .inflate(R.layout.layout_snapshot_tips, container, false) as SnapshotTipsView
        container.addView(view)
        view.previewView?.setBorderWidth(DisplayUtils.dpToPx(0.8f))
        // The border is black on the dark theme and white otherwise.
        val colorRes = if (darkTheme) R.color.common_black else R.color.white
        val color = ContextCompat.getColor(view.context, colorRes)
        view.previewView?.setBorderColor(color)
        ImageLoader.loadImage(view.context, path, SnapshotTipsView.ImageLoadListener(view))
        view.setCallback(FinishCallback(helper))
        view.clearAnimation()
        // Both animators run from 0 to 100.
        val alpha1 = ValueAnimator.ofFloat(0f, 100f)
        alpha1.duration = 280
        alpha1.addUpdateListener(SnapshotTipsView.ShowUpdateListener(view))
        alpha1.interpolator = EaseInterpolators.easeInOutSoft()
        val alpha2 = ValueAnimator.ofFloat(0f, 100f)
        alpha2.duration = 200
        alpha2.addUpdateListener(SnapshotTipsView.DismissUpdateListener(view))
        alpha2.interpolator = EaseInterpolators.easeInOutSoft()
        // The 360 ms delay counts from the moment alpha2 is started.
        alpha2.startDelay = 360
        alpha2.addListener(SnapshotTipsView.DismissEndListener(view))
        // Only alpha1 is started here; alpha2 is reachable only through this end listener.
        alpha1.addListener(SnapshotTipsView.ShowEndListener(alpha2))
        alpha1.start()
        // Reporting is posted to the reportData handler rather than run in this call.
        TaskRunner.getHandler("reportData").post(ReportRunnable(helper))
    }
}
