/*
 * Handles text sticker callbacks. An edit request is reported as a stats event and then opens the
 * owner's decorate editor. Requests for show and hide animators are passed straight to
 * DecorateBarAnimator.
 */
package com.sollanor.fuport.core.camera

import android.animation.Animator
import android.view.View
import com.sollanor.fuport.effect.FaceModelPanel
import com.sollanor.fuport.effect.decoratebar.DecorateBarAnimator
import com.sollanor.fuport.effect.decoratebar.StickerTextEditor

internal class CameraFilterBaseTextStickerCallback(private val owner: CameraFilterBase) :
    FaceModelPanel.TextStickerCallback {
    override fun onTextEdit(id: Long, text: String, color: Int) {
        StickerTextEditor.StickerStats.reportStickerEvent("click_sticker_edit_button", id)
        val activity = owner.getActivity()
        // The click event is reported even when no activity is attached; the editor opens only
        // when one is.
        if (activity != null) {
            owner.decorateEditor.showEditor(activity, id, text, color)
        }
    }

    override fun createShowAnimator(left: View, right: View, callback: Function1<Boolean, Unit>?): Animator? {
        // A null callback is replaced by an empty lambda, so DecorateBarAnimator always receives a
        // non-null function.
        return DecorateBarAnimator.createShowAnimator(left, right, callback ?: {})
    }

    override fun createHideAnimator(
        left: View,
        right: View,
        callback: Function1<Boolean, Unit>?
    ): Animator? {
        return DecorateBarAnimator.createHideAnimator(left, right, callback ?: {})
    }
}
