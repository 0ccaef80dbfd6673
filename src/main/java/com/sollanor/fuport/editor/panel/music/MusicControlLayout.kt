/*
 * Inflates a two-button bar: the music button only forwards its click to the MusicControlListener,
 * and the sound button toggles mute. Toggling mute updates the button's selected state, tells the
 * listener, and reports a click event whose enter_from is album_edit for the "import_album" entry
 * and take_edit otherwise. The listener and enterFrom are read at click time, so they take effect
 * once set.
 */
package com.sollanor.fuport.editor.panel.music

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.sollanor.fuport.common.utlis.AccessibilityHelper
import com.sollanor.fuport.editor.R
import com.sollanor.fuport.editor.panel.report.StatsReporter
import com.sollanor.fuport.uimodule.view.EffectsButton

class MusicControlLayout : RelativeLayout {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context,attrs, defStyle){
        LayoutInflater.from(context).inflate(R.layout.layout_music_control, this)
        musicButton = findViewById(R.id.btn_music_control_music)
        soundButton = findViewById(R.id.btn_music_control_sound)
        musicButton?.setOnClickEffectButtonListener(object : EffectsButton.EffectButtonClickListener {
            override fun onClick2() {
                musicControlListener ?.onMusicClick()
            }
        })
        soundButton?.setOnClickEffectButtonListener(object : EffectsButton.EffectButtonClickListener {
            override fun onClick2() {
                // Flips the current state; setUpSound keeps mute, the button and the listener in
                // step.
                setUpSound(!mute)
                val params = HashMap<String, String>()
                params["click"] = "original_sound"
                params["type"] = "video"
                // Any other enterFrom, including null, is reported as take_edit.
                params["enter_from"] = when (enterFrom) {
                    "import_album" -> "album_edit"
                    else -> "take_edit"
                }
                StatsReporter.reportEvent("click_album_edit_page_option",params)
            }
        })
        AccessibilityHelper.setContentDescription(musicButton, "music")
        AccessibilityHelper.setContentDescription(soundButton, "sound")
    }

    private var musicControlListener : MusicControlListener?  = null

    fun setMusicControlLsn(listener: MusicControlListener){
        musicControlListener = listener
    }

    var musicButton:EffectsButton ?= null

    var soundButton:EffectsButton ?= null

    var mute = false

    private var enterFrom: String? = null

    fun setEnterFrom(enterFrom: String?) {
        this.enterFrom = enterFrom
    }

    /**
     * Also usable by the host to set the initial state; it notifies the listener, so a listener
     * set afterwards misses this call.
     */
    fun setUpSound(isMute : Boolean){
        mute = isMute
        soundButton?.setSelected(mute)
        musicControlListener?.setMute(mute)
    }

    /**
     * isBlack picks the dark backgrounds for both buttons.
     */
    fun setUpColor(isBlack : Boolean){
        musicButton?.setBackgroundResource(if (isBlack) R.drawable.video_ic_music_b else R.drawable.video_ic_music_w)
        soundButton?.setBackgroundResource(if (isBlack) R.drawable.bg_sound_black else R.drawable.bg_sound)
    }


    interface MusicControlListener{
        fun setMute(isMute: Boolean)
        fun onMusicClick()
    }

}
