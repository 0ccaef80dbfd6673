/*
 * Shows simulated save progress as an overlay. While work runs, a timer on the main looper nudges
 * a percentage toward 99; finishCompile then either runs it quickly to 100 or shows the failure
 * text in red. Both timers write the shared progress field through setProgress, and each entry
 * point cancels both timers before starting its own. Call startProgress first, then finishCompile
 * once the outcome is known; detaching from the window stops any timer that is still running.
 */
package com.sollanor.fuport.uimodule.view

import android.content.Context
import android.graphics.Color
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sollanor.fuport.uimodule.R
import com.lm.components.thread.TimedHandler
import java.util.Random

/**
 * 视频压制进度布局
 */
class VideoCompileLayout @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(ctx, attrs, defStyle) {

    private var rootLayout: RelativeLayout? = null
    private var contentView: TextView? = null
    private var progressBar: ProgressBar? = null

    private var progressTimer: TimedHandler? = null
    private var finishTimer: TimedHandler? = null
    /**
     * Step size for the finish animation, computed in finishCompile from how far progress still
     * has to go.
     */
    private var index = 0
    private var progress = 0
    private val random = Random()

    var textProcessing: String = ""
    var textFinish: String = ""
    var textFailed: String = ""

    private var showPercent = true

    /** Set while the package shown here downloads. */
    var isDownloading = false

    /** A cancelable layout hides on a tap; otherwise taps are only swallowed. */
    private var cancelable = false
    private val progressCallback = object : TimedHandler.TimerListener {
        override fun onTick() {
            // Adds 0 or 1 on each tick, so the bar creeps forward unevenly and stops at 99 until
            // finishCompile takes over.
            val next = random.nextInt(2)
            progress += next
            if (progress >= 99) {
                progress = 99
                progressTimer?.cancel()
            }
            setProgress(progress)
        }
    }

    private val finishCallback = object : TimedHandler.TimerListener {
        override fun onTick() {
            progress += index
            if (progress >= 100) {
                progress = 100
                finishTimer?.cancel()
            }
            setProgress(progress)
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_video_compile, this)
        rootLayout = findViewById(R.id.rl_video_compile_root)
        contentView = findViewById(R.id.tv_video_compile_content)
        progressBar = findViewById(R.id.pb_loading)
        // 拦截点击，避免穿透到下层视图
        rootLayout?.setOnClickListener { if (cancelable) visibility = View.GONE }
        textProcessing = context.getString(R.string.str_video_saving)
        textFinish = context.getString(R.string.str_video_save_success)
        textFailed = context.getString(R.string.str_video_save_failed)
    }

    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
    }

    fun startProgress(showPercent: Boolean) {
        this.showPercent = showPercent // 是否显示百分比
        progress = 0
        progressTimer?.cancel()
        finishTimer?.cancel()
        progressTimer = TimedHandler(Looper.getMainLooper(), progressCallback)
        progressTimer?.startRepeating(0, 100)
    }

    fun finishCompile(successed: Boolean) {
        progressTimer?.cancel()
        finishTimer?.cancel()
        if (successed) {
            // Chosen so the remaining distance is covered in at most ten ticks: from 45, (100 -
            // 45) / 10 + 1 = 6, and ten steps of 6 reach 105, which the callback caps at 100; from
            // 99 the step is 1.
            index = (100 - progress) / 10 + 1
            finishTimer = TimedHandler(Looper.getMainLooper(), finishCallback)
            finishTimer?.startRepeating(0, 100)
        } else {
            showFailed()
        }
    }

    private fun setProgress(progress: Int) {
        this.progress = progress
        progressBar?.visibility = View.VISIBLE
        // Only exactly 100 shows the finish text; any lower value shows the processing text, with
        // the percentage appended when showPercent is set.
        contentView?.text = if (progress == 100) {
            textFinish
        } else {
            if (showPercent) "${textProcessing}${progress}%" else textProcessing
        }
        contentView?.setTextColor(ContextCompat.getColor(context, R.color.white))
    }

    private fun showFailed() {
        // setProgress resets the text and sets the color to white, so the red failure text has to
        // be applied after it.
        setProgress(100)
        contentView?.setTextColor(Color.RED)
        contentView?.text = textFailed
    }

    override fun onDetachedFromWindow() {
        // Cancelling here stops the timers from updating views after this layout is detached.
        super.onDetachedFromWindow()
        finishTimer?.cancel()
        progressTimer?.cancel()
    }

    companion object
}
