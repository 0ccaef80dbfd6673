package com.sollanor.fuport.core.deeplink

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.sollanor.fuport.business.web.webjs.bridge.BridgeBizHelper
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.effect.share.ShareFbDialog
import com.sollanor.fuport.effect.share.ShareInfo
import com.sollanor.fuport.effect.share2.ShareBitmapItem
import com.sollanor.fuport.effect.share2.ShareDefaultItem
import com.sollanor.fuport.effect.share2.ShareImageItem
import com.sollanor.fuport.effect.share2.ShareItem
import com.sollanor.fuport.effect.share2.ShareListener
import com.sollanor.fuport.effect.share2.UnlockStickerItem
import com.sollanor.fuport.libeffect.R
import com.lemon.ltcommon.util.NetworkUtils
import com.lemon.ltcommon.util.ThreadUtils
import com.lemon.ltui.util.ViewStateUtils
import com.lm.components.utils.AppUtils
import com.lm.components.utils.ToastUtils
import com.lm.share.ShareContent
import com.lm.share.ShareDialogHelper
import com.lm.share.ShareDispatcher
import com.lm.share.ShareLauncher
import com.lm.share.ShareSdk
import com.lm.share.pojo.ShareAppType
import com.lm.share.view.ChooseShareLayout
import java.lang.ref.WeakReference

/**
 * Hosts the unlock preview for one effect and the share panel beneath it. The activity and
 * container are held weakly so this view never keeps them alive; every use re-reads them and gives
 * up when they are gone.
 */
class EffectUnlockShareView(activity: Activity, container: ViewGroup) {

    private val activityRef = WeakReference(activity)
    private val containerRef = WeakReference(container)
    private val rootView: View = LayoutInflater.from(activity)
        .inflate(R.layout.layout_effects_share_main, container, false)

    /**
     * Runs from 1 to 0 for both opening and closing the panel. The update listener checks
     * panelShown on each frame to pick the direction, so set panelShown before calling start().
     */
    private val slideAnimator = ValueAnimator.ofFloat(1f, 0f)
    private val shareLayout: ChooseShareLayout = rootView.findViewById(R.id.share_items_container)

    private var destroyed = false
    private var panelShown = false
    private var effect: ShareInfo? = null
    var effectHost: ShareListener? = null
    private lateinit var preview: ShareItem

    // count 0 shares a picture, count 2 shares a link (ShareLauncher.dispatchShare)
    private val shareInfo = ShareContent()

    init {
        // INVISIBLE rather than GONE keeps the panel measured, so shareLayoutHeight is known
        // before the first slide.
        shareLayout.visibility = View.INVISIBLE
        shareLayout.onResume()
        shareLayout.setShareAppTypes(ShareDispatcher.getShareAppTypes())
        // The click is routed by shareInfo.count. The preview set-up writes the mode before the
        // panel can be opened, and any mode other than 0 or 2 is ignored.
        shareLayout.setOnShareItemClickLsn { platform ->
            if (shareInfo.count == 0) {
                shareImage(platform)
            } else if (shareInfo.count == 2) {
                shareLink(platform)
            }
        }
        // On hide, the whole container is emptied, then the animator is restarted with panelShown
        // already false so the panel slides down.
        shareLayout.setShowStateChangeLsn { visible ->
            if (!visible) {
                detach()
                panelShown = false
                slideAnimator.start()
            }
        }
        val guideline = rootView.findViewById<Guideline>(R.id.gl_preview)
        // Consumes touches on the preview so they never reach the root listener below, which would
        // exit.
        rootView.findViewById<View>(R.id.effect_share_preview).setOnTouchListener(NoOpTouchListener)
        // slides the share panel and moves the preview guideline along with it
        slideAnimator.addUpdateListener { animation: ValueAnimator ->
            val shift = if (panelShown) {
                ((animation.animatedValue as Float) * shareLayout.shareLayoutHeight).toInt()
            } else {
                ((1.0 - (animation.animatedValue as Float).toDouble()) * shareLayout.shareLayoutHeight.toDouble()).toInt()
            }
            shareLayout.translationY = shift.toFloat()
            val params = guideline.layoutParams as ConstraintLayout.LayoutParams
            params.guideEnd = shareLayout.shareLayoutHeight - shift
            guideline.layoutParams = params
        }
        // A press anywhere outside the preview and the panel exits. Returning true stops touches
        // from reaching views underneath.
        rootView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                effectHost?.exit()
            }
            true
        }
    }

    /**
     * Branches are checked in order. A picture unlock only builds its preview when an image is
     * given.
     */
    fun show(effect: ShareInfo, selectedIndex: Int, image: Bitmap?) {
        this.effect = effect
        if (effect.isPopupType2 && image != null) {
            showPicturePreview(effect, selectedIndex, image)
        } else if (effect.isTagType5) {
            showImagePreview(effect)
        } else if (effect.isTypeThreeOrUnshared || effect.isImShareAction) {
            showLinkPreview(effect)
        } else if (effect.isTagType4 || effect.isTagType6) {
            showFollowPreview(effect)
        }
        // Direct unlocks are not reported as a popup show.
        if (!effect.isTagType5) {
            reportEvent("show_unclock_sticker_popup", null, null, effect)
        }
    }

    private fun showPicturePreview(effect: ShareInfo, selectedIndex: Int, image: Bitmap) {
        val parent = containerRef.get() ?: return
        preview = ShareBitmapItem(parent)
        preview.applyLayout()
        preview.setButtonText(effect.lv1ButtonText)
        preview.setDescription(effect.lv1Text)
        (preview as ShareBitmapItem).setBitmap(image, selectedIndex)
        shareInfo.count = 0
        (preview as ShareBitmapItem).onResult = { source: String ->
            val platform = platformOf(effect)
            if (!destroyed) {
                // The effect names no fixed platform, so the user picks one from the panel.
                if (platform == null) {
                    val appTypes = getShareAppTypes()
                    shareInfo.sourceTag = source
                    shareInfo.count = 0
                    showSharePanel()
                    shareLayout.onResume()
                    appTypes?.let { shareLayout.setShareAppTypes(it) }
                } else {
                    shareInfo.sourceTag = source
                    // Without a connection, only a toast is shown and nothing is unlocked.
                    if (NetworkUtils.isConnected()) {
                        if (activityRef.get() != null) {
                            shareInfo.count = 0
                            shareInfo.sourceTag = source
                            // Sets the host's state before sharing. The cancel callback resets it
                            // with false.
                            effectHost?.setLoading(true)
                            shareImage(platform)
                            reportEvent("unclock_sticker_successed", "share_where", platform.shareWhere, effect)
                            effectHost?.exit()
                        }
                    } else {
                        val ctx = activityRef.get()
                        ctx?.let { ToastUtils.makeText(it, it.getString(R.string.str_net_error_tips), Toast.LENGTH_LONG).show() }
                    }
                }
            }
        }
    }

    /**
     * Does nothing if the panel is already open, so repeated clicks do not restart the slide.
     */
    private fun showSharePanel() {
        if (!panelShown) {
            panelShown = true
            shareLayout.visibility = View.VISIBLE
            shareLayout.onResume()
            slideAnimator.start()
        }
    }

    /**
     * Returns null once the activity is gone. Callers then leave the panel closed.
     */
    private fun getShareAppTypes(): Array<ShareAppType>? {
        return if (activityRef.get() == null) {
            null
        } else arrayOf(
            ShareAppType.WE_CHAT, ShareAppType.FRIEND_CIRCLE, ShareAppType.SINA_WEIBO,
            ShareAppType.QQ, ShareAppType.QQ_ZONE
        )
    }

    private fun showImagePreview(effect: ShareInfo) {
        val parent = containerRef.get() ?: return
        preview = UnlockStickerItem(parent, effect)
        preview.applyLayout()
        preview.setDescription(effect.lv1Text)
        preview.setButtonText(effect.lv1ButtonText)
        preview.loadImage(effect.lv1Image)
    }

    private fun showLinkPreview(effect: ShareInfo) {
        val parent = containerRef.get() ?: return
        preview = ShareImageItem(parent)
        preview.applyLayout()
        preview.setDescription(effect.lv1Text)
        preview.setButtonText(effect.lv1ButtonText)
        preview.loadImage(effect.lv1Image)
        (preview as ShareImageItem).imageUrl = effect.shareIcon
        shareInfo.count = 2
        (preview as ShareImageItem).onResult = { source: String ->
            val context = activityRef.get()
            if (context != null) {
                // Deeplink unlocks open the link directly and unlock at once, with no platform
                // choice or network check.
                if (effect.isImShareAction) {
                    val link = getShareLink(effect)
                    DeeplinkHelper(Uri.parse(link)).launch(context)
                    effectHost?.setLoading(true, true)
                    effectHost?.exit()
                } else {
                    val platform = platformOf(effect)
                    if (platform == null) {
                        // Only opens the panel while the activity is still alive.
                        if (getShareAppTypes() != null) {
                            showSharePanel()
                        }
                    } else if (NetworkUtils.isConnected()) {
                        reportEvent("click_unclock_sticker_share", "share_where", platform.shareWhere, effect)
                        shareInfo.unlockKey = effect.shareIcon
                        shareInfo.imagePath = getShareLink(effect)
                        shareInfo.sourceTag = source
                        shareInfo.count = 2
                        // The unlock and the exit happen before shareLink runs. That share is
                        // posted and runs later.
                        effectHost?.setLoading(true, true)
                        reportEvent("unclock_sticker_successed", "share_where", platform.shareWhere, effect)
                        effectHost?.exit()
                        shareLink(platform)
                    } else {
                        ToastUtils.makeText(context, context.getString(R.string.str_net_error_tips), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    private fun showFollowPreview(effect: ShareInfo) {
        val parent = containerRef.get() ?: return
        val context = activityRef.get() ?: return
        preview = ShareDefaultItem(parent)
        preview.applyLayout()
        preview.setDescription(effect.lv1Text)
        preview.setButtonText(effect.lv1ButtonText)
        preview.loadImage(effect.lv1Image)
        (preview as ShareDefaultItem).onClick = click@{
            val sharePlatform: String
            if (effect.isTagType6) {
                sharePlatform = "attention.douyin"
            } else if (effect.isTagType4) {
                sharePlatform = "attention.weibo"
            } else {
                return@click
            }
            reportEvent("click_unclock_sticker_share", "share_where", sharePlatform, effect)
            reportEvent("unclock_sticker_successed", "share_where", sharePlatform, effect)
            // the link may carry "<app link>$$<web link>"
            val splits = effect.lv1Link.split("\$\$")
            var primaryLink = effect.lv1Link
            var primaryWeb = effect.lv1AlternativeLink
            if (splits.size >= 2) {
                primaryLink = splits[0]
                primaryWeb = splits[1]
            }
            // True only when the matching app is installed. Otherwise the web link is opened.
            var launched = false
            if (effect.isTagType6) {
                launched = AppUtils.isPackageInstalled(context, "com.ss.android.ugc.aweme")
            } else if (effect.isTagType4) {
                launched = AppUtils.isPackageInstalled(context, "com.sina.weibo")
            }
            // An empty app link also falls back to the web link. When both are empty nothing
            // opens, but the effect is still unlocked.
            if (launched && !TextUtils.isEmpty(primaryLink)) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(primaryLink))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } else if (!TextUtils.isEmpty(primaryWeb)) {
                BridgeBizHelper.openWebview(context, primaryWeb)
            }
            effectHost?.setLoading(true, true)
            effectHost?.exit()
        }
    }

    fun attach() {
        containerRef.get()?.addView(rootView)
        val context = rootView.context
        // The share SDK is initialised with the application context so it does not hold the
        // activity.
        ShareSdk.initialize(context.applicationContext)
    }

    fun detach() {
        // Removes every child of the container, not only rootView.
        containerRef.get()?.removeAllViews()
    }

    /**
     * Returns true only when an open panel was closed, so a caller can treat the event as handled.
     */
    fun dismissSharePanel(): Boolean {
        return if (!panelShown) {
            false
        } else {
            panelShown = false
            shareLayout.hide()
            slideAnimator.start()
            true
        }
    }

    /**
     * After this, any posted shares are dropped by their destroyed check. A show() that built no
     * preview leaves nothing to destroy.
     */
    fun performDestroy() {
        destroyed = true
        if (::preview.isInitialized) preview.destroy()
    }

    fun isVisible(): Boolean {
        val parent = containerRef.get()
        // Visible only while rootView is attached directly to this container.
        return parent != null && ViewStateUtils.isAttached(rootView) && rootView.parent == parent
    }

    private fun shareLink(platform: ShareAppType) {
        // Posted to run later, so destroyed and the activity are checked again when it runs, not
        // when it was requested.
        ThreadUtils.postDelayed(0L) {
            if (!destroyed) {
                val ctx = activityRef.get()
                if (ctx != null && effect != null) {
                    // Refreshes the link from the current effect before every share.
                    shareInfo.imagePath = getShareLink(effect!!)
                    if (!TextUtils.isEmpty(shareInfo.imagePath)) {
                        // Captured once so both callbacks use this effect even if show() replaces
                        // it meanwhile.
                        val currentEffect = effect!!
                        ShareDialogHelper.showUrlShareDialog(ctx, platform, object : ShareDialogHelper.ShareDialogCallback {
                            override fun onShare(appType: ShareAppType) {
                                shareInfo.title = getShareTitle(currentEffect, ctx)
                                shareInfo.desc = getShareDesc(currentEffect, ctx)
                                shareInfo.unlockKey = currentEffect.shareIcon
                                ShareLauncher.dispatchShare(ctx, shareInfo, platform)
                                effectHost?.setLoading(true, true)
                                effectHost?.exit()
                                reportEvent("unclock_sticker_successed", "share_where", platform.shareWhere, currentEffect)
                                shareLayout.onResume()
                            }

                            // On cancel, the view still exits but the host's state is reset with
                            // false.
                            override fun onCancel() {
                                effectHost?.exit()
                                effectHost?.setLoading(false)
                                shareLayout.onResume()
                            }
                        })
                    }
                }
            }
        }
    }

    private fun shareImage(platform: ShareAppType) {
        ThreadUtils.postDelayed(0L) {
            if (!destroyed) {
                val ctx = activityRef.get()
                if (ctx != null && effect != null) {
                    shareInfo.imagePath = getShareLink(effect!!)
                    if (!TextUtils.isEmpty(shareInfo.imagePath)) {
                        val currentEffect = effect!!
                        ShareDialogHelper.showShareDialog(ctx, platform, object : ShareDialogHelper.ShareDialogCallback {
                            override fun onShare(appType: ShareAppType) {
                                shareInfo.title = getShareTitle(currentEffect, ctx)
                                shareInfo.desc = getShareDesc(currentEffect, ctx)
                                shareInfo.unlockKey = currentEffect.shareIcon
                                ShareLauncher.dispatchShare(ctx, shareInfo, platform)
                                effectHost?.setLoading(true, true)
                                effectHost?.exit()
                                reportEvent("unclock_sticker_successed", "share_where", platform.shareWhere, currentEffect)
                                shareLayout.onResume()
                            }

                            override fun onCancel() {
                                effectHost?.exit()
                                effectHost?.setLoading(false)
                                shareLayout.onResume()
                            }
                        })
                    }
                }
            }
        }
    }

    companion object {
        /**
         * A null activity shows nothing and reports nothing.
         */
        fun showUnlockSuccessPopup(effect: ShareInfo, activity: Activity?) {
            if (activity == null) return
            val popup = ShareFbDialog(activity).apply {
                setButtonText(effect.lv2ButtonText)
                setPageUrl(effect.lv2Link)
                setTextContent(effect.lv2Text)
                loadImage(effect.lv2Image)
                setShareListener(object : ShareFbDialog.ShareListener {
                    override fun onShareClicked() {
                        reportEvent("click_unlock_sticker_successed_popup", null, null, effect)
                    }
                })
            }
            popup.show()
            reportEvent("show_unlock_sticker_successed_popup", null, null, effect)
        }

        @JvmStatic
        fun getShareTitle(effect: ShareInfo, ctx: Context): String? {
            // Falls back to the default title when the effect has none. The same fallback applies
            // to the description below.
            return if (TextUtils.isEmpty(effect.title)) ctx.getString(R.string.str_effects_share_tilte) else effect.title
        }

        @JvmStatic
        fun getShareDesc(effect: ShareInfo, ctx: Context): String? {
            return if (TextUtils.isEmpty(effect.subtitle)) ctx.getString(R.string.str_effects_share_sub_tilte) else effect.subtitle
        }

        @JvmStatic
        fun platformOf(effect: ShareInfo): ShareAppType? {
            // Only picture and link unlocks can name a fixed platform. The flags are checked in
            // this order, so the first one set wins.
            if (!effect.isPopupType2 && !effect.isTypeThreeOrUnshared) {
                return null
            }
            if (effect.isChannel2) {
                return ShareAppType.FRIEND_CIRCLE
            }
            if (effect.isChannel1) {
                return ShareAppType.WE_CHAT
            }
            if (effect.isChannel4) {
                return ShareAppType.QQ_ZONE
            }
            if (effect.isChannel3) {
                return ShareAppType.QQ
            }
            return if (effect.isChannel5) ShareAppType.SINA_WEIBO else null
        }

        @JvmStatic
        fun getShareLink(effect: ShareInfo): String {
            // When the effect has no link, a fixed default is used, so the result is never empty.
            return if (TextUtils.isEmpty(effect.lv1Link)) "faceu://web?url=http://link.example/Un9v/" else effect.lv1Link
        }

        private fun reportEvent(eventName: String, key: String?, value: String?, effect: ShareInfo) {
            val params = HashMap<String, String>()
            params["sticker_id"] = effect.effectId
            params["sticker"] = effect.effectName
            params["sticker_bag"] = effect.stickerBag
            // A null or empty value is stored as an empty string. The key is only added when one
            // is given.
            val sharePlatform = if (TextUtils.isEmpty(value)) "" else value.toString()
            if (!TextUtils.isEmpty(key)) {
                params[key!!] = sharePlatform
            }
            StatsReporter.reportEvent(eventName, params)
        }
    }
}
