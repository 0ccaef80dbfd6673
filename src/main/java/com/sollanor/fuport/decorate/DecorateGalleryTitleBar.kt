/*
 * A title bar view that inflates its own layout into itself and finds a back image and three
 * buttons in it. Callers wire behaviour through the setters after construction. Each setter does
 * nothing when its view was not found. Setting a share listener also makes the share button
 * visible.
 */
package com.sollanor.fuport.decorate

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import com.sollanor.fuport.libdecorate.R

class DecorateGalleryTitleBar : RelativeLayout {
    private var backButton: ImageView? = null
    internal var saveButton: Button? = null
    internal var shareButton: Button? = null
    internal var sendStoryButton: Button? = null

    constructor(ctx: Context) : this(ctx, null)

    constructor(ctx: Context, attrs: AttributeSet?) : this(ctx, attrs, 0)

    /**
     * Both shorter constructors chain down to this one. Inflation and lookup therefore run for
     * every way the view is built, XML included.
     */
    constructor(ctx: Context, attrs: AttributeSet?, defStyle: Int) : super(ctx, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.layout_decorate_gallery_title_bar, this)
        backButton = findViewById(R.id.iv_decorate_gallery_back) as ImageView?
        saveButton = findViewById(R.id.btn_decorate_gallery_save) as Button?
        shareButton = findViewById(R.id.btn_decorate_gallery_share) as Button?
        sendStoryButton = findViewById(R.id.btn_decorate_gallery_send_story) as Button?
    }

    fun setBackClkLsn(lsn: View.OnClickListener) {
        if (backButton != null) {
            backButton!!.setOnClickListener(lsn)
        }
    }

    fun setSaveClkLsn(lsn: View.OnClickListener) {
        saveButton?.setOnClickListener(lsn)
    }

    fun setSaveButtonText(buttonText: String) {
        saveButton?.text = buttonText
    }

    fun setShareClkLsn(lsn: View.OnClickListener) {
        shareButton?.visibility = View.VISIBLE
        shareButton?.setOnClickListener(lsn)
    }

    fun setSendStoryLsn(lsn: View.OnClickListener) {
        sendStoryButton?.setOnClickListener(lsn)
    }
}
