/*
 * Button view built on ImageTextBtn that shows no text label. On construction it records the
 * result of a FuCore check and keeps a handler bound to the main thread.
 */
package com.sollanor.fuport.followingshot.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.uimodule.view.ImageTextBtn

class FollowingShotBtnView @JvmOverloads constructor(context: Context,
                                                     attrs: AttributeSet? = null,
                                                     defStyleAttr: Int = 0)
    : ImageTextBtn(context, attrs, defStyleAttr) {
    private val coreReady: Boolean
    private val mUiHandler: Handler

    init {
        // Hides the label so only the image part of the button shows.
        textView.visibility = View.GONE
        // Called once per construction; its result is fixed for the view's lifetime.
        coreReady = FuCore.getCore().checkNewUserAndMark()
        mUiHandler = Handler(Looper.getMainLooper())
    }
}
