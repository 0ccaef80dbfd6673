/*
 * Drives a lazily inflated on/off music switch and keeps the shared AudioManager mute state in
 * step with it. show, hide, setEnable and the AudioManager callbacks post Runnables to a
 * main-thread handler. Those Runnables inflate the ViewStub on first use, set icon visibility and
 * animations, and notify the listener. Taps on the icons flip status and then call
 * refreshMusicState. That method mutes audio unless status is statusOff and enabledState is
 * STATUS_VISIBLE.
 */
package com.sollanor.fuport.effect.music

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewStub
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.sollanor.fuport.libeffect.R
import com.lemon.faceu.openglfilter.core.GlCubeData
import com.lemon.faceu.openglfilter.movie.AudioManager

class MusicEffectPresenter(
    private var viewStub: ViewStub?,
    var listener: MusicEffectListener,
) {
    private val TAG = "MusicEffectPresenter"
    /**
     * Set only by setPaused; while true, show() returns at once, but hide and hideInstantly still
     * work.
     */
    private var disabled = false

    /**
     * status holds statusOn or statusOff. enabledState holds STATUS_VISIBLE or statusDisabled.
     * Both fields are compared against these constants.
     */
    val statusOn = -1
    val statusOff = 0
    val statusDisabled = -2
    private val STATUS_VISIBLE = 1

    /**
     * While false, show, hide, disable and refreshMusicState neither post view changes nor touch
     * AudioManager; hideInstantly ignores this flag.
     */
    var available = false
    var autoShow = true
    var info = MusicEffectInfo()
    var container: View? = null

    @Volatile
    var status = statusOff

    /**
     * Any value other than STATUS_VISIBLE makes refreshMusicState mute the audio, whatever status
     * is.
     */
    @Volatile
    var enabledState = STATUS_VISIBLE

    var switchOffIcon: ImageView? = null
    var switchOnBg: ImageView? = null
    var switchOnIcon: ImageView? = null

    var switchOnRotateAnim: Animation? = null
    var switchOffDismissAnim: Animation? = null
    var switchOffDisplayAnim: Animation? = null

    /**
     * Bound to the main looper, so posted Runnables touch views on the UI thread whichever thread
     * calls show, hide or disable.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Registered in init: audio creation shows the switch, and destruction of all audio hides it.
     */
    var visibilityListener: AudioManager.AudioManagerListener = object : AudioManager.AudioManagerListener {
        override fun onAudioCreated() {
            show()
        }

        override fun onAllAudioDestroyed() {
            hide()
        }
    }

    fun show() {
        if (disabled) {
            return
        }

        if (available && enabledState != statusDisabled) {
            // Drops a hide still waiting in the queue, so only this show takes effect.
            handler.removeCallbacks(hideRunnable)
            handler.post(showRunnable)
        } else {
            // Unavailable or disabled: nothing is shown, and the mute state is re-synced only when
            // available is true.
            refreshMusicState()
        }
    }

    fun hide() {
        if (available) {
            handler.post(hideRunnable)
            // Fires at once, before the posted hideRunnable has run.
            listener.onHidden()
        }
    }

    /**
     * Runs synchronously without the handler; before inflation container is null, so only the
     * listener is called.
     */
    fun hideInstantly() {
        switchOnBg?.clearAnimation()
        container?.visibility = View.GONE
        listener.onHidden()
    }

    fun setEnable(isEnable: Boolean) {
        if (isEnable) {
            enabledState = STATUS_VISIBLE
            show()
        } else {
            // Set even when available is false. A later show() then takes the else branch, and
            // refreshMusicState mutes audio once available is true.
            enabledState = statusDisabled
            disable()
        }
    }

    private fun disable() {
        if (available) {
            enabledState = statusDisabled
            handler.post(disableRunnable)
            listener.onStatusOn()
        }
    }

    /**
     * initView inflates the stub if needed, so a hide that arrives before any show still creates
     * the views.
     */
    private val hideRunnable = Runnable {
        initView()
        container?.visibility = View.GONE
        switchOnBg?.clearAnimation()
    }

    /**
     * Each animation is loaded once and cached. initView runs first so container exists to supply
     * the context.
     */
    fun loadAnimations() {
        initView()
        if (switchOnRotateAnim == null) {
            switchOnRotateAnim = AnimationUtils.loadAnimation(container?.context, R.anim.anim_music_effect_switchon_rotate)
        }
        if (switchOffDismissAnim == null) {
            switchOffDismissAnim = AnimationUtils.loadAnimation(container?.context, R.anim.anim_music_effect_switchoff_dismiss)
        }
        if (switchOffDisplayAnim == null) {
            switchOffDisplayAnim = AnimationUtils.loadAnimation(container?.context, R.anim.anim_music_effect_switchoff_display)
        }
    }

    private val showRunnable = Runnable {
        loadAnimations()
        container?.visibility = View.VISIBLE
        // statusOn shows the off icon, and statusOff shows the rotating on background. Any other
        // value leaves the icons as they are.
        if (status == statusOn) {
            switchOffIcon?.visibility = View.VISIBLE
            switchOnBg?.visibility = View.GONE
            switchOnIcon?.visibility = View.GONE
            listener.onStatusOn()
        } else if (status == statusOff) {
            switchOffIcon?.visibility = View.GONE
            switchOnBg?.visibility = View.VISIBLE
            switchOnIcon?.visibility = View.VISIBLE
            switchOnBg?.startAnimation(switchOnRotateAnim)
            listener.onStatusOff()
        }
        refreshMusicState()
    }

    fun refreshMusicState() {
        // Example: status statusOff and enabledState STATUS_VISIBLE gives false, so audio is
        // unmuted. status statusOn, or enabledState statusDisabled, gives true.
        val needMuteAudio = status != statusOff || enabledState != STATUS_VISIBLE
        if (available) {
            AudioManager.getInstance().setMuted(needMuteAudio)
        }
    }

    private fun initView() {
        // Runs once: after inflate, viewStub is nulled so later calls do nothing, because a
        // ViewStub can only be inflated once.
        viewStub?.let {
            container = it.inflate()
            viewStub = null

            switchOffIcon = container?.findViewById(R.id.switch_off)
            switchOnBg = container?.findViewById(R.id.switch_on_bg)
            switchOnIcon = container?.findViewById(R.id.switch_on_icon)

            GlCubeData.musicEffectViewInflated = true

            // Tapping the rotating background sets statusOn, which mutes. It then stops the
            // rotation and animates in the off icon.
            switchOnBg?.setOnClickListener {
                status = statusOn
                listener.onStatusOn()
                loadAnimations()
                switchOffIcon?.startAnimation(switchOffDisplayAnim)
                switchOffIcon?.visibility = View.VISIBLE
                switchOnBg?.visibility = View.GONE
                switchOnIcon?.visibility = View.GONE
                switchOnBg?.clearAnimation()

                refreshMusicState()
                listener.onToggleClicked()
            }

            switchOffIcon?.setOnClickListener {
                status = statusOff
                listener.onStatusOff()
                loadAnimations()

                // A visible off icon first plays the dismiss animation, and SwitchOffEndListener
                // swaps the views when it ends. Otherwise the swap happens at once.
                if (switchOffIcon?.visibility == View.VISIBLE) {
                    switchOffIcon?.startAnimation(switchOffDismissAnim)
                    switchOffDismissAnim?.setAnimationListener(SwitchOffEndListener(this))
                } else {
                    switchOnBg?.startAnimation(switchOnRotateAnim)
                    switchOnBg?.visibility = View.VISIBLE
                    switchOnIcon?.visibility = View.VISIBLE
                    switchOffIcon?.visibility = View.GONE
                }

                refreshMusicState()
                listener.onToggleClicked()
            }
        }
    }

    private val disableRunnable = Runnable {
        initView()
        // INVISIBLE keeps the switch's layout space, unlike the GONE used when hiding.
        container?.visibility = View.INVISIBLE
        enabledState = statusDisabled
        refreshMusicState()
    }

    init {
        AudioManager.getInstance().setListener(visibilityListener)
    }

    /**
     * On end of the dismiss animation, leaves the same icon state as the immediate branch in the
     * off-icon click handler.
     */
    class SwitchOffEndListener(private val presenter: MusicEffectPresenter) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
        }

        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            presenter.switchOnBg?.startAnimation(presenter.switchOnRotateAnim)
            presenter.switchOnBg?.visibility = View.VISIBLE
            presenter.switchOnIcon?.visibility = View.VISIBLE
            presenter.switchOffIcon?.visibility = View.GONE
        }
    }

    /**
     * Pausing blocks show() and hides synchronously. Unpausing calls show(), which rechecks
     * available and enabledState.
     */
    fun setPaused(paused: Boolean) {
        disabled = paused
        if (paused) {
            hideInstantly()
        } else {
            show()
        }
    }

}
