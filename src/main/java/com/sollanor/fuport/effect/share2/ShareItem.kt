/*
 * Base for a share item: it looks up the image, action text, progress bar and description views
 * from parent. Subclasses supply the sizes, margins, background color and click behaviour.
 * applyLayout must be called to apply those values and attach the click listener; until then,
 * tapping the action text does nothing. showLoading and showButton swap the action text for the
 * progress bar and back during a subclass's async work, and destroy forwards to onDestroy.
 */
package com.sollanor.fuport.effect.share2

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorInt
import com.sollanor.fuport.libeffect.R
import com.sollanor.fuport.uimodule.image.FuImageView

/**
 * Share Item class
 */
abstract class ShareItem(parent: ViewGroup) {
    /**
     * These casts throw if parent lacks any of these ids, so parent must come from a layout that
     * contains all four views.
     */
    val imageView: FuImageView = parent.findViewById<View>(R.id.effect_share_iv) as FuImageView
    val context: Context = parent.context

    private val actionText = parent.findViewById<View>(R.id.effect_share_tv) as TextView
    private val progressBar = parent.findViewById<View>(R.id.pb_effect_share_download) as ProgressBar
    private val descriptionView = parent.findViewById<View>(R.id.effect_share_desc_tv) as TextView

    fun applyLayout() {
        progressBar.visibility = View.GONE

        val lp = imageView.layoutParams as ViewGroup.MarginLayoutParams
        lp.width = getImageSize()
        // The height copies the width, so the image is always square at this point.
        lp.height = lp.width
        lp.topMargin = getImageTopMargin()
        imageView.layoutParams = lp
        imageView.setBackgroundColor(getImageBackgroundColor())

        val descLp = descriptionView.layoutParams as ViewGroup.MarginLayoutParams
        descLp.topMargin = getDescriptionTopMargin()
        descLp.bottomMargin = getDescriptionBottomMargin()
        descriptionView.layoutParams = descLp

        actionText.setOnClickListener { onActionClick() }
    }

    fun loadImage(url: String) {
        // The failure drawable is set before the URI so that it applies if this load fails.
        imageView.hierarchy.setFailureImage(R.drawable.load_image_failed)
        imageView.setImageURI(url)
    }

    fun setDescription(text: String) {
        descriptionView.text = text
    }

    fun setButtonText(text: String) {
        actionText.text = text
    }

    protected fun showButton() {
        actionText.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
    }

    protected fun showLoading() {
        actionText.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
    }

    fun destroy() {
        onDestroy()
    }

    /**
     * @return image top margin in px
     */
    protected abstract fun getImageTopMargin(): Int

    /**
     * @return width and height of image in px
     */
    protected abstract fun getImageSize(): Int

    @ColorInt protected abstract fun getImageBackgroundColor(): Int

    /**
     * @return description text top margin in px
     */
    protected abstract fun getDescriptionTopMargin(): Int

    protected abstract fun getDescriptionBottomMargin(): Int

    protected abstract fun onActionClick()

    protected abstract fun onDestroy()
}
