/*
 * Holds one image URI for the normal state and one for the selected state in a Fresco drawee, and
 * swaps between them whenever selection changes. setUrls parses both strings, shows the one that
 * matches the current selection and prefetches the selected image so the first switch has it
 * ready. While pressed, the current image is drawn at half opacity unless local resources are in
 * use. Exceptions thrown while drawing are logged instead of propagating.
 */
package com.sollanor.fuport.uimodule.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import com.sollanor.fuport.common.appstate.FuCore
import com.facebook.drawee.view.SimpleDraweeView
import com.lemon.faceu.sdk.utils.Logger
import com.lm.components.imagecache.ImageLoader
import com.lm.components.imagecache.ImageUris

/**
 * 支持定义 normal/selected 状态的图标
 */
class TwoFaceIcon @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : SimpleDraweeView(ctx, attrs, defStyle) {

    private val TAG = "TwoFaceIcon"
    var normalUrl: Uri? = null
    var selectedUrl: Uri? = null

    /**
     * Leaves red, green and blue unchanged and multiplies alpha by 0.5, so a pressed image draws
     * at half its opacity.
     */
    private val colorMatrix = ColorMatrix(floatArrayOf(
            1.0f, 0f, 0f, 0f, 0f,
            0f, 1.0f, 0f, 0f, 0f,
            0f, 0f, 1.0f, 0f, 0f,
            0f, 0f, 0f, 0.5f, 0f))

    private val colorFilter = ColorMatrixColorFilter(colorMatrix)
    private var useLocalRes: Boolean = false
    private var localResIgnorePress: Boolean = false
    private var fullScreenRatio = false

    fun setUrls(urlForNormal: String, urlForSelected: String) {
        normalUrl = parseUri(urlForNormal)
        selectedUrl = parseUri(urlForSelected)

        setImageURI(if (isSelected) selectedUrl else normalUrl)

        // Digit-only strings are resource ids and need no fetch; an empty string also counts as
        // digits-only here, so it is skipped too.
        if (!TextUtils.isDigitsOnly(urlForSelected)) {
            FuCore.getCore()
            ImageLoader.prefetch(FuCore.getContext(), urlForSelected)
        }
    }

    /**
     * An empty string gives null. A string of digits only is read as an Android resource id, so a
     * value beyond Int range makes parseInt throw. Anything else is parsed as a URI.
     */
    private fun parseUri(url: String): Uri? {
        if (url.isEmpty()) {
            return null
        }
        return if (TextUtils.isDigitsOnly(url)) {
            ImageUris.resourceUri(Integer.parseInt(url))
        } else {
            ImageUris.toUri(url)
        }
    }

    fun setUseLocalRes(useLocalRes: Boolean) {
        this.useLocalRes = useLocalRes
    }

    fun setLocalResIgnorePress(ignore: Boolean) {
        localResIgnorePress = ignore
    }

    fun setFullScreenRatio(fullScreenRatio: Boolean) {
        this.fullScreenRatio = fullScreenRatio
    }

    fun setPlaceHolder(resId: Int) {
        hierarchy.setPlaceholderImage(resId)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        setImageURI(if (selected) selectedUrl else normalUrl)
    }

    override fun onDraw(canvas: Canvas) {
        try {
            super.onDraw(canvas)
        } catch (e: Exception) {
            Logger.w(TAG, "exception occured when onDraw:", e)
        }
    }

    override fun dispatchSetPressed(pressed: Boolean) {
        super.dispatchSetPressed(pressed)
        // Pressed state can change before any image has loaded; with no drawable there is nothing
        // to tint.
        val drawable = drawable ?: return
        if (pressed) {
            if (!useLocalRes) {
                drawable.colorFilter = colorFilter
            }
        } else {
            if (!useLocalRes) {
                drawable.clearColorFilter()
            }
        }
    }
}
