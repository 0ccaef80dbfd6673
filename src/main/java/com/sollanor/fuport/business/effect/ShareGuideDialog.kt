/*
 * Shows a share prompt for one effect, built from a subtitle, a button title and a picture
 * address, and passes user actions to a ShareGuideListener given through setStickerCallback. Each
 * call to show registers an AuthStatusEvent listener on the shared EventBus, but the dialog is
 * only displayed when the user is already logged in. A later successful login calls onGuideShow on
 * the callback. The auth listener is removed on dismiss, on the dismiss listener callback, or
 * after that login event. Display, share and cancel are reported through ShareGuideReportState
 * with the effect ID.
 */
package com.sollanor.fuport.business.effect

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sollanor.fuport.business.effect.shareguide.ShareGuideListener
import com.sollanor.fuport.business.effect.shareguide.ShareGuideReportState
import com.sollanor.fuport.common.events.auth.AuthStatus
import com.sollanor.fuport.common.events.auth.AuthStatusEvent
import com.sollanor.fuport.common.appstate.UserInfo as LoginStatusHolder
import com.lemon.ltcommon.util.postOnUiThreadOrRun
import com.lm.components.imagecache.ImageLoader
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventBus
import com.lm.components.thread.event.EventListener

class ShareGuideDialog private constructor(context: Context) : Dialog(context) {

    private var subtitle: String? = null
    private var btnTitle: String? = null
    private var picUrl: String? = null
    private var mEffectId: Long = 0L

    var titleView: TextView? = null
    var subtitleView: TextView? = null
    var picView: ImageView? = null
    var iconView: ImageView? = null

    /**
     * Must be set before any click or login event arrives, because every listener class below
     * reads it and an unset lateinit throws.
     */
    private lateinit var mCallbackSticker: ShareGuideListener

    constructor(
        context: Context,
        effectId: Long,
        subtitle: String?,
        btnTitle: String?,
        picurl: String?
    ) : this(context) {
        this.subtitle = subtitle
        this.btnTitle = btnTitle
        this.picUrl = picurl
        mEffectId = effectId
    }

    /**
     * The view fields stay null until this has run, which is why performShow reaches them only
     * through safe calls.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fs_share_guide_view)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        titleView = findViewById(R.id.title)
        subtitleView = findViewById(R.id.subtitle)
        picView = findViewById(R.id.share_guide_pic)
        iconView = findViewById(R.id.share_btn_icon)
    }

    override fun show() {
        // When logged out, nothing is shown here; the callback hears of a later successful login
        // through onGuideShow.
        if (LoginStatusHolder.isLogin()) {
            performShow()
        }
        setOnDismissListener(DismissListener(this))
        // Waits for a successful login to hand over to the sticker callback
        EventBus.getInstance().addListener("AuthStatusEvent", authListener())
    }

    private fun performShow() {
        // Calls Dialog.show first so that onCreate has run and the view fields are bound before
        // they are filled.
        super.show()
        subtitleView?.text = subtitle
        // A null or empty button title hides the text button and shows the icon instead; otherwise
        // the text is shown and the icon is hidden.
        if (TextUtils.isEmpty(btnTitle)) {
            titleView?.visibility = View.GONE
            iconView?.visibility = View.VISIBLE
        } else {
            titleView?.visibility = View.VISIBLE
            iconView?.visibility = View.GONE
            titleView?.text = btnTitle
        }
        // The picture loads asynchronously, and ImageLoadCallback applies it only if the URL still
        // matches picUrl.
        if (!TextUtils.isEmpty(picUrl)) {
            ImageLoader.loadImage(context, picUrl!!, ImageLoadCallback(this))
        }
        // The title, the icon and the subtitle all trigger the same share action.
        titleView?.setOnClickListener(ShareClickListener(this))
        iconView?.setOnClickListener(ShareClickListener(this))
        subtitleView?.setOnClickListener(ShareClickListener(this))
        findViewById<TextView>(R.id.cancel).setOnClickListener(CancelClickListener(this))
        ShareGuideReportState.report("show_share_guide", mEffectId)
    }

    /**
     * Also removes the auth listener, so no later login event reaches the callback once the dialog
     * has closed.
     */
    override fun dismiss() {
        super.dismiss()
        removeListener()
    }

    fun setStickerCallback(stickerCallback: ShareGuideListener) {
        this.mCallbackSticker = stickerCallback
    }

    private lateinit var mListener: EventListener
    /**
     * Keeps the new listener in mListener so that removeListener can remove that same instance
     * later.
     */
    private fun authListener(): EventListener {
        mListener = AuthStatusListener(this)
        return mListener
    }

    fun removeListener() {
        EventBus.getInstance().removeListener("AuthStatusEvent", mListener)
    }

    class DismissListener(private val dialog: ShareGuideDialog) :
        DialogInterface.OnDismissListener {
        override fun onDismiss(dialogInterface: DialogInterface?) {
            dialog.removeListener()
        }
    }

    class CancelClickListener(private val dialog: ShareGuideDialog) :
        View.OnClickListener {
        override fun onClick(view: View?) {
            dialog.dismiss()
            // Dismisses first, which also removes the auth listener, then notifies the callback
            // and reports the cancel.
            dialog.mCallbackSticker.onGuideDismiss()
            ShareGuideReportState.report("cancel", dialog.mEffectId)
        }
    }

    class ShareClickListener(private val dialog: ShareGuideDialog) :
        View.OnClickListener {
        override fun onClick(view: View?) {
            // The dialog stays open on share; only the callback is invoked and the click is
            // reported.
            dialog.mCallbackSticker.onGuideAction()
            ShareGuideReportState.report("share", dialog.mEffectId)
        }
    }

    class ImageLoadCallback(private val dialog: ShareGuideDialog) : ImageLoader.LoadCallback {
        override fun onLoadFailed() {
        }

        /**
         * Results for any other URL are ignored; a matching bitmap is copied with the same config
         * and mutability and set on the UI thread.
         */
        override fun onBitmapLoaded(url: String, bitmap: Bitmap) {
            if (dialog.picUrl == url) {
                postOnUiThreadOrRun(0) {
                    if (bitmap != null) {
                        val bitmap = bitmap.copy(bitmap.config, bitmap.isMutable)
                        dialog.picView?.setImageBitmap(bitmap)
                    }
                }
            }
        }
    }

    class AuthStatusListener(private val dialog: ShareGuideDialog) : EventListener {
        override fun onEvent(event: Event) {
            // Only LOGIN_SUCCESS is acted on; any other auth status leaves the listener
            // registered.
            if (event is AuthStatusEvent && event.status == AuthStatus.LOGIN_SUCCESS) {
                dialog.mCallbackSticker.onGuideShow()
                dialog.removeListener()
            }
        }
    }
}
