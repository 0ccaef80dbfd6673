/*
 * Shows a login prompt that the back key and outside taps cannot close. It has a login button, a
 * close button and an agreement line whose last 10 characters form a tappable, colored link. Each
 * show, login tap and cancel is reported to StatsReporter as login_guide, with enter_from
 * forced_login_popup and an action value. While attached to a window, the dialog listens for
 * AuthStatusEvent and dismisses itself on LOGIN_SUCCESS.
 */
package com.sollanor.fuport.business.guidance

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.android.maya_faceu_android.service_login.ILoginDependService
import com.sollanor.fuport.common.events.auth.AuthStatus
import com.sollanor.fuport.common.events.auth.AuthStatusEvent
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.facade.R
import com.bytedance.service_jsbridge.JsBridgeService
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventBus
import com.lm.components.thread.event.EventListener
import my.maya.android.sdk.service_seek.ServiceLocator

class LoginGuideDialog(context: Context) : Dialog(context) {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.force_login_guide_dialog)
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        findViewById<RelativeLayout>(R.id.loginBtn)
            .setOnClickListener(LoginClickListener(this))
        findViewById<ImageView>(R.id.btnClose)
            .setOnClickListener(CloseClickListener(this))
        val clickableSpan = UserAgreementSpan(this)
        val tl = context.resources.getString(R.string.delay_login_user_agreement)
        val spannableString = SpannableString(tl)
        // The span covers the last 10 characters, so the agreement string must be at least 10
        // characters long or setSpan throws; for example, a 30-character string gets a span from
        // 20 to 30.
        spannableString.setSpan(
            clickableSpan,
            spannableString.length - 10,
            spannableString.length,
            0
        )
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.app_color)),
            spannableString.length - 10,
            spannableString.length,
            0
        )
        // LinkMovementMethod routes taps on the text to the ClickableSpan; without it the link
        // does nothing.
        findViewById<TextView>(R.id.userAgreement).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.userAgreement)
            .setText(spannableString, TextView.BufferType.SPANNABLE)
        // A transparent highlight hides the tap highlight over the link.
        findViewById<TextView>(R.id.userAgreement)
            .setHighlightColor(ContextCompat.getColor(context, R.color.transparent))
    }

    override fun onStart() {
        super.onStart()
        // Makes the window background transparent, so only the layout's own drawing shows around
        // the content.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun show() {
        // The show event is sent on every call, before the dialog is actually shown.
        StatsReporter.reportEventCompat(
            "login_guide",
            hashMapOf<String, String>().apply {
                put("enter_from", "forced_login_popup")
                put("action", "show")
            }
        )
        super.show()
    }

    private val authListener = object : EventListener {
        override fun onEvent(event: Event?) {
            // The cast assumes only AuthStatusEvent arrives on this key; a null or any other event
            // throws.
            val evt = event as AuthStatusEvent
            when (evt.status) {
                AuthStatus.LOGIN_SUCCESS -> {
                    dismiss()
                    // A successful login is reported with action cancel, the same action the close
                    // button sends.
                    StatsReporter.reportEventCompat(
                        "login_guide",
                        hashMapOf<String, String>().apply {
                            put("enter_from", "forced_login_popup")
                            put("action", "cancel")
                        }
                    )
                }
                else -> {}
            }
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration is tied to window attach and detach, so the listener is removed whenever
        // the dialog leaves the window.
        EventBus.getInstance().addListener("AuthStatusEvent", authListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getInstance().removeListener("AuthStatusEvent", authListener)
    }

    private class LoginClickListener(private val dialog: LoginGuideDialog) :
        View.OnClickListener {
        /**
         * Reports only the login action; this listener does not dismiss the dialog, which closes
         * on LOGIN_SUCCESS through authListener.
         */
        override fun onClick(v: View?) {
            val bundle = Bundle()
            bundle.putBoolean("show_public_tips", true)

            ServiceLocator.getService(ILoginDependService::class.java)
            dialog.context
            ILoginDependService.LoginMode.TouristFunctionLogin.value
            ILoginDependService.LoginUtils.checkLoginFlags(4)
            StatsReporter.reportEventCompat(
                "login_guide",
                hashMapOf<String, String>().apply {
                    put("enter_from", "forced_login_popup")
                    put("action", "login")
                }
            )
        }

    }

    private class CloseClickListener(private val dialog: LoginGuideDialog) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
            StatsReporter.reportEventCompat(
                "login_guide",
                hashMapOf<String, String>().apply {
                    put("enter_from", "forced_login_popup")
                    put("action", "cancel")
                }
            )
        }
    }

    class UserAgreementSpan(private val dialog: LoginGuideDialog) :
        ClickableSpan() {
        override fun onClick(textView: View) {
            // The url is only a v query parameter carrying the current time in milliseconds, so
            // each tap passes a different string to openUrl.
            val url = "?v=" + System.currentTimeMillis()
            ServiceLocator.getService(JsBridgeService::class.java)
                .openUrl(dialog.context, url)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Keeps the span's default link drawing but turns off the underline.
            ds.isUnderlineText = false
        }
    }
}
