/*
 * Builds the decorate page tool bar with text, pen, local and music buttons, and lets the caller
 * attach a click handler to each one. A red dot on the music button is shown while the stored
 * setting sys_show_music_panel_tips is 1, which is also its default when the setting is unset. The
 * local button is hidden from the start. resetButtonStyles switches every button to its alternate
 * icon and black text.
 */
package com.sollanor.fuport.editor.panel.edit

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.common.utlis.AccessibilityHelper
import com.sollanor.fuport.editor.R
import com.sollanor.fuport.editor.panel.music.MusicControlLayout
import com.sollanor.fuport.uimodule.view.ImageTextBtn

class MainDecoratePageToolLayout @JvmOverloads constructor(
    ctx: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RelativeLayout(ctx, attrs, defStyle) {
    var musicButton: ImageTextBtn? = null
    var localButton: ImageTextBtn? = null
    var penButton: ImageTextBtn? = null
    var textButton: ImageTextBtn? = null
    /**
     * Looked up only when the tip setting is 1, and stays null otherwise.
     */
    var musicRedPoint: ImageView? = null
    private var musicControlListener: MusicControlLayout.MusicControlListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_main_decorate_page_tool, this)

        textButton = findViewById(R.id.btn_frag_decorate_text)
        penButton = findViewById(R.id.btn_frag_decorate_pen)
        localButton = findViewById(R.id.btn_frag_decorate_local)
        musicButton = findViewById(R.id.btn_frag_decorate_music)

        // A missing key counts as 1, so the dot shows until the setting is stored with another
        // value.
        if (SettingsStore.getInstance().getInt("sys_show_music_panel_tips", 1) == 1) {
            musicRedPoint = findViewById(R.id.iv_music_red_point)
            musicRedPoint?.visibility = View.VISIBLE
        }

        textButton?.setBtnTextColor(true)
        penButton?.setBtnTextColor(true)
        localButton?.setBtnTextColor(true)
        musicButton?.setBtnTextColor(true)

        AccessibilityHelper.setContentDescription(textButton, "text")
        AccessibilityHelper.setContentDescription(penButton, "pen")
        AccessibilityHelper.setContentDescription(localButton, "local")
        AccessibilityHelper.setContentDescription(musicButton, "music")

        // Hidden after setup, so its text color and description are still applied even though it
        // is not shown.
        localButton?.visibility = View.GONE
    }

    fun setMusicControlLsn(listener: MusicControlLayout.MusicControlListener) {
        musicControlListener = listener
    }

    fun setTextClkLsn(lsn: View.OnClickListener) {
        textButton?.setOnClickListener(lsn)
    }

    fun setPenClkLsn(lsn: View.OnClickListener) {
        penButton?.setOnClickListener(lsn)
    }

    fun setLocalClkLsn(lsn: View.OnClickListener) {
        // Attaches the handler even while the button is GONE, so it takes effect once the button
        // is made visible.
        localButton?.setOnClickListener(lsn)
    }

    fun setMusicClkLsn(lsn: View.OnClickListener) {
        musicButton?.setOnClickListener(lsn)
    }

    /**
     * Uses GONE, so the button also gives up its layout space.
     */
    fun hideMusicButton() {
        musicButton?.visibility = View.GONE
    }

    /**
     * Swaps every icon to its _b drawable and turns the boolean text style off, then applies an
     * explicit black text color after that.
     */
    fun resetButtonStyles() {
        musicButton?.setBtnImageRes(R.drawable.video_ic_music_b)
        textButton?.setBtnImageRes(R.drawable.editor_ic_byte_b)
        penButton?.setBtnImageRes(R.drawable.editor_ic_pen_b)
        localButton?.setBtnImageRes(R.drawable.editor_ic_local_b)

        musicButton?.setBtnTextColor(false)
        textButton?.setBtnTextColor(false)
        penButton?.setBtnTextColor(false)
        localButton?.setBtnTextColor(false)

        val color = ContextCompat.getColor(context, R.color.common_black)
        musicButton?.setBtnTextColor(color)
        textButton?.setBtnTextColor(color)
        penButton?.setBtnTextColor(color)
        localButton?.setBtnTextColor(color)
    }
}
