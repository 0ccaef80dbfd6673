/*
 * Plays the gallery's current item as video inside the container, with a tap-toggled control
 * overlay, a seek bar and play/pause. register builds the layout only when none exists yet, and
 * reuses it otherwise. Each call sets the player's data source and adds a fresh SurfaceView, whose
 * surfaceCreated callback prepares the player; onPrepared then starts playback and the progress
 * loop. That loop reposts itself on the main handler until stop removes it and resets the player.
 * Leaving through the back button or on completion stops playback and calls onSwitch with
 * PreviewController.
 */
package com.sollanor.fuport.gallery.v1

import android.animation.ValueAnimator
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.sollanor.fuport.gallery.GalleryModel
import com.sollanor.fuport.gallery.R
import com.sollanor.fuport.gallery.Reloadable
import com.sollanor.fuport.gallery.dpToPx

import java.text.SimpleDateFormat
import java.util.TimeZone

import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass

class ItemPageType(
    private val container: FrameLayout,
    private val source: GalleryModel,
    private val onSwitch: (KClass<out Reloadable>, Boolean) -> Unit
) : Reloadable {

    /**
     * Null until the first register; that null check is what separates a first build from a reuse,
     * and setActive does nothing while it is null.
     */
    private var videoLayout: FrameLayout? = null

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Replaced on each register; stop and onStartTrackingTouch remove it from the handler, so both
     * need register to have run first.
     */
    private lateinit var updateProgress: Runnable
    /**
     * Formats millisecond positions as hours:minutes:seconds, with GMT so no zone offset is added:
     * 75000 ms shows 00:01:15.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("GMT") }
    /**
     * One player serves every source; stop resets it to idle so the next register can set a new
     * data source.
     */
    private val player = MediaPlayer()
    /**
     * Tracks whether the user wants playback; onSeekComplete reads it to decide whether to resume
     * after a seek.
     */
    private var playing = true
    private val mediaListener = MediaEventListener()
    private val surfaceCallback = SurfaceCallback()
    private lateinit var surfaceView: SurfaceView
    private lateinit var seekBar: SeekBar
    private lateinit var currentTimeView: TextView
    private lateinit var totalTimeView: TextView

    override fun reload() {}

    override fun register(from: KClass<out Reloadable>?, done: () -> Unit) {
        // Detaching first keeps the layout from being added twice when register runs again, as
        // setActive does.
        container.removeView(videoLayout)
        if (videoLayout == null) { // first build
            val inflater = LayoutInflater.from(container.context)
            videoLayout = inflater.inflate(R.layout.video_layout, container, false) as FrameLayout
            container.addView(videoLayout)
            val layout = videoLayout as FrameLayout
            seekBar = layout.findViewById(R.id.sb_video_progress)
            currentTimeView = layout.findViewById(R.id.tv_video_current_time)
            totalTimeView = layout.findViewById(R.id.tv_video_total_time)
            val backView = layout.findViewById<ImageView>(R.id.iv_back_view)
            val bottomLayout = layout.findViewById<ConstraintLayout>(R.id.cc_video_controller_layout)
            val controllerButton = layout.findViewById<ImageView>(R.id.iv_video_controller)
            // slides the back button and the bottom controls in (true) or out (false)
            val animateControls: (Boolean) -> Unit = {
                val context = layout.context
                val offset = context.dpToPx(90).toFloat()
                ValueAnimator.ofFloat(if (it) offset else 0f, if (it) 0f else offset).apply {
                    duration = 200
                    // Moves the two views the same distance in opposite directions, the back view
                    // up and the bottom bar down: at the full 90dp offset they are hidden, at 0
                    // they are in place.
                    addUpdateListener { _ ->
                        animatedValue.run {
                            this as Float
                            backView.translationY = -this
                            bottomLayout.translationY = this
                        }
                    }
                    start()
                }
            }
            // A mutable box shared with ToggleClickListener, so the seek bar can also mark the
            // controls hidden after a drag.
            val controlsShown = Ref.BooleanRef().apply { element = false }
            layout.setOnClickListener(ToggleClickListener(controlsShown, animateControls))
            backView.setOnClickListener {
                // Stopping first resets the player and ends the progress loop before the page
                // switches away.
                stop()
                onSwitch.invoke(PreviewController::class, false)
            }
            controllerButton.setOnClickListener {
                if (playing) {
                    player.pause()
                    controllerButton.setImageResource(R.drawable.video_player)
                } else {
                    player.start()
                    controllerButton.setImageResource(R.drawable.video_player_pause)
                }
                playing = !playing
            }
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) = Unit

                // Pausing and removing the loop keeps updateProgress from overwriting the thumb
                // while it is dragged.
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    player.pause()
                    handler.removeCallbacks(updateProgress)
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // Hides the controls and clears the shared flag so the next tap shows them
                    // again instead of hiding them twice.
                    animateControls(false)
                    controlsShown.element = false
                    // The position is in milliseconds. onSeekComplete restarts the update loop,
                    // and playback unless it was paused.
                    player.seekTo(seekBar!!.progress)
                }
            })
            // Listeners are set only on the first build because the same player object is kept
            // across registers.
            player.apply {
                setOnCompletionListener(mediaListener)
                setOnErrorListener(mediaListener)
                setOnInfoListener(mediaListener)
                setOnPreparedListener(mediaListener)
                setOnSeekCompleteListener(mediaListener)
                setOnVideoSizeChangedListener(mediaListener)
            }
        } else { // reuse previous
            container.addView(videoLayout)
            // The old surface is dropped so the new one added below fires surfaceCreated, which
            // prepares the new source.
            videoLayout!!.removeView(surfaceView)
        }
        // onPrepared starts playback of the new source.
        playing = true
        // Shows the pause icon because playback starts as soon as the player is prepared.
        videoLayout!!.findViewById<ImageView>(R.id.iv_video_controller)
            .setImageResource(R.drawable.video_player_pause)
        // setDataSource needs the player idle, so a stop (reset) must have happened since the
        // previous source.
        player.setDataSource(source.getCurrentItem().path)
        surfaceView = SurfaceView(container.context).apply {
            setZOrderOnTop(false)
            holder.addCallback(surfaceCallback)
        }
        // Index 0 puts the video beneath the controls already in the layout.
        videoLayout!!.addView(surfaceView, 0)
        updateProgress = object : Runnable {
            override fun run() {
                // Progress and max are both in milliseconds, so onStopTrackingTouch can pass the
                // thumb position straight to seekTo.
                seekBar.progress = player.currentPosition
                seekBar.max = player.duration
                currentTimeView.text = timeFormat.format(player.currentPosition.toLong())
                // Reposts with no delay, so it runs on every pass of the main loop until removed.
                handler.post(this)
            }
        }
        done.invoke()
    }

    override fun unregister(from: KClass<out Reloadable>?, done: () -> Unit) {
        stop()
        container.removeView(videoLayout)
        done.invoke()
    }

    fun stop() {
        seekBar.progress = 0
        // reset returns the player to its idle state, which the next setDataSource needs.
        player.reset()
        handler.removeCallbacks(updateProgress)
    }

    override fun setActive(isActive: Boolean) {
        videoLayout?.run {
            // Activating re-registers, which sets the source again and restarts from the
            // beginning; deactivating only stops and leaves the layout attached.
            if (isActive) register(ItemPageType::class) {}
            else stop()
        }
    }

    inner class SurfaceCallback : SurfaceHolder.Callback {
        override fun surfaceChanged(
            holder: SurfaceHolder?,
            format: Int,
            width: Int,
            height: Int
        ) = Unit

        override fun surfaceDestroyed(holder: SurfaceHolder?) = Unit

        override fun surfaceCreated(holder: SurfaceHolder?) {
            player.setDisplay(holder)
            // prepare blocks until the source is ready; playback and the progress loop then start
            // in onPrepared.
            player.prepare()
        }
    }

    inner class MediaEventListener :
            MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener,
            MediaPlayer.OnInfoListener,
            MediaPlayer.OnPreparedListener,
            MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnVideoSizeChangedListener {

        override fun onPrepared(mp: MediaPlayer?) {
            player.start()
            updateProgress.run()
            totalTimeView.text = timeFormat.format(mp!!.duration.toLong())
        }

        override fun onSeekComplete(mp: MediaPlayer?) {
            // Resumes only if the user had not paused; the loop restarts either way to show the
            // new position.
            if (playing) player.start()
            updateProgress.run()
        }

        override fun onVideoSizeChanged(mp: MediaPlayer?, width: Int, height: Int) {
            val layout = videoLayout!!
            var lp: FrameLayout.LayoutParams
            // Fits the video inside the layout by pinning whichever side overflows more: a
            // 1920x1080 video in a 1080x1920 layout gives ratios 1.78 and 0.56, so width 1080 and
            // height 1080/1.78 ≈ 607.
            val widthRatio = width.toFloat() / layout.width
            val heightRatio = height.toFloat() / layout.height
            if (widthRatio > heightRatio) {
                lp = FrameLayout.LayoutParams(layout.width, (height / widthRatio).toInt())
            } else {
                lp = FrameLayout.LayoutParams((width / heightRatio).toInt(), layout.height)
            }
            // Centering letterboxes the leftover space evenly on both sides.
            lp.gravity = Gravity.CENTER
            surfaceView.layoutParams = lp
            surfaceView.requestLayout()
        }

        override fun onCompletion(mp: MediaPlayer?) {
            stop() // stop when completion
            onSwitch.invoke(PreviewController::class, false)
        }

        /**
         * Returning false makes the player call onCompletion, which stops playback and switches
         * back to the preview.
         */
        override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean = false
        override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean = false
    }
}
