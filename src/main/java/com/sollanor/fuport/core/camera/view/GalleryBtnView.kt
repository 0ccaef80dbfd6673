/*
 * Builds a camera-screen gallery shortcut from an inflated layout: a button, a round preview image
 * in a group, and a text label. Touches on the label are forwarded to the preview group or the
 * button. applyFullScreen swaps the icon, preview background, border, label color and label shadow
 * between a white set for full screen and a black set otherwise.
 */
package com.sollanor.fuport.core.camera.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sollanor.fuport.facade.R
import com.sollanor.fuport.uimodule.view.CircleImageView
import com.sollanor.fuport.uimodule.view.EffectsButton

class GalleryBtnView : RelativeLayout {
    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Kotlin runs the property initializers below before this body, so their null defaults are set
     * first and the lookups here are not overwritten.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_gallery_btn_view, this)
        mLayoutOpenGallery = findViewById(R.id.rl_open_gallery)
        mBtnOpenGallery = findViewById(R.id.btn_open_gallery)
        btnOpenGalleryPreview = findViewById(R.id.btn_open_gallery_preview)
        vgOpenGalleryPreview = findViewById(R.id.layout_open_gallery_preview)
        mBtnTv = findViewById(R.id.tv_btn_context)
        mBtnTv?.setText(R.string.str_album)
        // The preview group gets the event first, but only while it is visible and only if it
        // consumes the event; otherwise the gallery button gets it. Returning false lets the
        // label's own touch handling run.
        mBtnTv?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (vgOpenGalleryPreview != null && vgOpenGalleryPreview!!.getVisibility() == View.VISIBLE
                        && vgOpenGalleryPreview?.onTouchEvent(event) == true) {
                    return true
                }
                return if (mBtnOpenGallery?.onTouchEvent(event) == true) {
                    true
                } else false
            }
        })
    }

    private var fullScreen: Boolean = false
    var mLayoutOpenGallery: View? = null
    var mBtnOpenGallery: EffectsButton? = null
    var btnOpenGalleryPreview: CircleImageView? = null      //相册按钮的预览图片
    var vgOpenGalleryPreview: ViewGroup? = null
    var mBtnTv: TextView? = null

    /**
     * Forwards the flag to the button and the preview group only; the layout's own clickable state
     * is left unchanged.
     */
    override fun setClickable(b: Boolean) {
        if (mBtnOpenGallery != null) {
            mBtnOpenGallery!!.setClickable(b)
        }
        if (vgOpenGalleryPreview != null) {
            vgOpenGalleryPreview!!.setClickable(b)
        }
    }

    fun applyFullScreen(fullScreen: Boolean) {
        this.fullScreen = fullScreen

        if (mBtnOpenGallery != null) {
            mBtnOpenGallery!!.setBackgroundResource(if (fullScreen) R.drawable.camera_ic_album_w else R.drawable.camera_ic_album_b)
        }

        if (vgOpenGalleryPreview != null) {
            vgOpenGalleryPreview!!.setBackgroundResource(if (fullScreen) R.drawable.bg_picture_preview else R.drawable.bg_picture_preview_black)
        }

        if (btnOpenGalleryPreview != null) {
            val color = if (fullScreen) ContextCompat.getColor(this.getContext(), R.color.white) else ContextCompat.getColor(this.getContext(), R.color.common_black)
            btnOpenGalleryPreview!!.setBorderColor(color)
        }

        setBtnTextColor(fullScreen)
    }

    private fun setBtnTextColor(isFullScreen: Boolean) {
        val color = if (isFullScreen) ContextCompat.getColor(this.getContext(), R.color.white) else ContextCompat.getColor(this.getContext(), R.color.common_black)
        if (mBtnTv != null) {
            mBtnTv!!.setTextColor(color)
        }
        setBtnTextShader(isFullScreen)
    }

    /**
     * The shadow has zero offset, so it surrounds the glyphs evenly; its radius comes from a
     * dimension resource in both modes.
     */
    private fun setBtnTextShader(isFullScreen: Boolean) {
        val shadowColor = if (isFullScreen) ContextCompat.getColor(this.getContext(), R.color.black_forty_percent) else ContextCompat.getColor(this.getContext(), R.color.transparent)
        val shadowRadius = this.getContext().getResources().getDimension(R.dimen.common_text_shadow_radius)
        if (mBtnTv != null) {
            mBtnTv!!.setShadowLayer(shadowRadius, 0f, 0f, shadowColor)
        }
    }

    /**
     * Needs existing layout params, which a view normally has only once it is added to a parent or
     * given params; otherwise getLayoutParams returns null and this throws.
     */
    fun setImageTextWidth(width: Int) {
        val params = getLayoutParams()
        params.width = width
        setLayoutParams(params)
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden label gives up its space in the layout.
     */
    fun setBtnTextVisible(visible: Boolean) {
        if (mBtnTv != null) {
            mBtnTv!!.setVisibility(if (visible) View.VISIBLE else View.GONE)
        }
    }

}
