/*
 * Manages a layer of draggable text stickers and an optional location sticker, and opens a
 * text-editing fragment for them. A tap or an explicit call selects an existing text view or
 * creates one, and then swaps the editor fragment into the host container while this layout is
 * hidden. The editor reports back through onStyleChanged, which applies or discards the edit and
 * closes the fragment. Drag callbacks count nested touches and delete-zone entries to show and
 * animate the trash view. A sticker dropped over the trash view is removed.
 */
package com.sollanor.fuport.editor.panel.textx

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout

import androidx.fragment.app.FragmentManager

import com.airbnb.lottie.LottieAnimationView
import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.editor.R
import com.sollanor.fuport.editor.panel.textx.deform.Deformable
import com.sollanor.fuport.editor.panel.textx.deform.Deformer
import com.sollanor.fuport.editor.panel.textx.deform.Deformer.DeformListener
import com.sollanor.fuport.editor.panel.textx.location.LocationController

/**
 * Holds the draggable text and location stickers and opens the text editor fragment.
 */
class EditTextLayoutX @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(ctx, attrs, defStyle), View.OnClickListener, DeformListener,
    TextFragment.StyleListener {

    /**
     * Must be set before openTextEditor can show the editor; while it is null, no fragment
     * transaction runs and this layout stays visible.
     */
    @JvmField
    var fragmentManager: FragmentManager? = null

    /**
     * Id of the host container that the editor fragment replaces.
     */
    @JvmField
    var containerId = 0

    @JvmField
    var textContainer: RelativeLayout? = null

    @JvmField
    var trashView: LottieAnimationView? = null

    companion object {
        // reported as "enter_from" in the statistics events
        @JvmField
        var isPublisher = true
        @JvmField
        var fileType = ""
    }

    private var editFragment: TextFragment? = null

    private var selectedTextView: DeformableEditText? = null

    @JvmField
    var locationView: LocationController? = null

    /**
     * Counts unmatched delete-zone entries, so the trash animation changes direction only on the
     * first entry and the last exit.
     */
    private var dragDepth = 0

    /**
     * Counts hovers not yet matched by a drop, so the trash view is shown once for overlapping
     * touches and hidden after the last one ends.
     */
    private var touchDepth = 0

    var iEditTextAction: OnTextEditListener? = null

    @JvmField
    var textViews: MutableList<DeformableEditText> = mutableListOf()

    val locationPosition: String
        get() = locationView?.locationPosition ?: ""

    @JvmField
    var titleBarStyle = TitleBarStyle()

    var touchAble = true

    fun hasTextViews() = textViews.isNotEmpty()

    /**
     * Sums character counts across all text stickers and is 0 when there are none.
     */
    fun getTextLength() = textViews.map { it.textStyleInfo.textFont.text.length }.sum()

    /**
     * Joins the texts with the default ", " separator, giving "" for an empty list.
     */
    fun getTextContent() = textViews.joinToString { it.textStyleInfo.textFont.text }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_edit_text_layout, this)
        textContainer = findViewById(R.id.tv_container)
        trashView = findViewById(R.id.tv_trash)
    }

    /**
     * Registers this layout as the click and deform listener before adding the view, so new
     * stickers reach openTextEditor and the trash logic.
     */
    private fun addTextView() = DeformableEditText(context).also { textView ->
        textView.setOnClickListener(this)
        textView.setOnDeformListener(this)
        textContainer?.addView(textView)
        textViews.add(textView)
    }

    private fun removeElement(deformable: Deformable?) {
        when (deformable) {
            is DeformableEditText -> {
                textViews.remove(deformable)
                textContainer?.removeView(deformable)
                StatsReporter.reportEvent(
                    "delete_text",
                    mapOf("enter_from" to if (isPublisher) "publisher" else "im_publisher", "post_type" to "new")
                )
            }
            is LocationController -> {
                // The location sticker is detached and the reference is cleared, so only one
                // location view is tracked at a time.
                locationView?.detach(textContainer)
                locationView = null
                StatsReporter.reportEvent(
                    "delete_location",
                    mapOf("enter_from" to if (isPublisher) "publisher" else "im_publisher", "post_type" to "new", "file_type" to fileType)
                )
            }
        }

    }

    // true when the point lies over the trash view
    private fun isInTrash(x: Float, y: Float): Boolean {
        return trashView?.run {
            // Compares the point with the trash view's left, top, right and bottom, with exclusive
            // edges; it is false when trashView is null.
            x > left && x < right && y > top && y < bottom
        } ?: false
    }

    fun openTextEditor(textView: DeformableEditText? = null) {
        // A null argument creates and adds a fresh sticker before the editor opens, so a new text
        // view exists even if the edit is later cancelled.
        selectedTextView = textView ?: addTextView()
        editFragment = TextFragment().apply {
            styleListener = this@EditTextLayoutX
            arguments = Bundle().apply {
                // The style bundle is added only when the selected view has style info; the title
                // bar style is always passed.
                selectedTextView?.textStyleInfo?.let {
                    putBundle("arg_key_text_style_info", TextStyleInfo.toBundle(it))
                }
                putBundle("arg_key_title_bar_style", TitleBarStyle.toBundle(titleBarStyle))
            }
        }
        fragmentManager?.let { fm ->
            iEditTextAction?.onEditingChanged(true)
            fm.beginTransaction().apply {
                replace(containerId, editFragment!!)
                commitAllowingStateLoss()
            }
            // This layout is hidden while the editor fragment is showing, and onStyleChanged makes
            // it visible again.
            visibility = View.GONE
        }
    }

    /**
     * Any click source other than a sticker opens the editor on a new sticker.
     */
    override fun onClick(v: View?) {
        if (v is DeformableEditText) {
            openTextEditor(v)
        } else {
            openTextEditor()
        }
    }

    override fun onDeformed(deformable: Deformable?) {
        deformable?.syncDecorator()
    }

    override fun onHover(hovering: Boolean, x: Float, y: Float): Boolean {
        if (hovering) {
            // On the first of any overlapping hovers, the trash view is shown with its animation
            // rewound to 0 and the listener is told a touch started.
            if (touchDepth == 0) {
                trashView?.run {
                    visibility = View.VISIBLE
                    progress = 0F
                }
                iEditTextAction?.onTouchStart()
            }
            touchDepth++
        }
        // The return value is whether the point is over the trash view, whether or not this call
        // started a hover.
        return isInTrash(x, y)
    }

    override fun onDeleteZoneEnter() {
        // On the first entry the animation is turned to play up to the halfway mark: a progress of
        // 0.7 is mirrored to 0.3 and then runs to 0.5.
        if (dragDepth == 0) {
            trashView?.let {
                it.pauseAnimation()
                if (it.progress > 0.5F) {
                    it.progress = 1 - it.progress
                }
                it.setMaxProgress(0.5F)
                it.resumeAnimation()
                ScreenInfo.vibrate(ScreenInfo.findActivity(it))

            }
        }
        dragDepth++
    }

    override fun onDeleteZoneExit() {
        // The exit mirrors the entry: when the last entry is left, a progress of 0.4 becomes 0.6
        // and the animation runs on to 1.
        dragDepth--
        if (dragDepth == 0) {
            trashView?.let {
                it.pauseAnimation()
                if (it.progress < 0.5F) {
                    it.progress = 1 - it.progress
                }
                it.setMaxProgress(1F)
                it.resumeAnimation()
            }
        }
    }

    override fun onDrop(deformable: Deformable?, rawX: Float, rawY: Float) {
        touchDepth--
        if (touchDepth == 0) {
            touchDepth = 0
            trashView?.run {
                visibility = View.GONE
                progress = 0F
            }
            iEditTextAction?.onTouchEnd()
        }
        // check if drop in delete zone
        if (isInTrash(rawX, rawY)) {
            // Balances the delete-zone entry before removal, so dragDepth returns to its count
            // from before the drag.
            onDeleteZoneExit()
            removeElement(deformable)
        }
    }

    /**
     * When touchAble is false, events are not passed to children and are reported as unhandled.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?) = if (touchAble) {
        super.dispatchTouchEvent(ev)
    } else {
        false
    }

    override fun onStyleChanged(textStyleInfo: TextStyleInfo?) {
        textStyleInfo?.let { info ->
            selectedTextView?.textStyleInfo = info
            // A text color whose isHasBg is true turns deforming off for the sticker.
            selectedTextView?.let { deformable ->
                deformable.setDeformEnabled(!info.textColor.isHasBg)
            }
        }

        selectedTextView?.let { deformable ->
            if (textStyleInfo == null || deformable.textStyleInfo.textFont.text.isEmpty()) {
                removeElement(deformable)
            }
            fragmentManager?.let { fm ->
                iEditTextAction?.onEditingChanged(false)
                fm.beginTransaction().apply {
                    remove(editFragment!!)
                    commitAllowingStateLoss()
                }
                visibility = View.VISIBLE
            }
        }
        // The selection is cleared even when no sticker was selected, so the next openTextEditor
        // starts fresh.
        editFragment = null
        selectedTextView = null
    }


    interface OnTextEditListener {
        fun onTouchStart()

        fun onTouchEnd()

        fun onEditingChanged(isEditing: Boolean)
    }
}
