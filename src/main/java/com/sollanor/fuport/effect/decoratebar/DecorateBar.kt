/*
 * Shows a tappable ad strip at the bottom-right of a RelativeLayout for an effect that carries
 * business data. bind inflates the strip once and reuses it after that. It fills in the icon and
 * text, reports a show event and dispatches BizBannerEvent(true). hide and show only fade a strip
 * that already exists, so they do nothing before the first bind. A tap reports a click and
 * forwards the ad monitor string, then tries to open the effect's schema and falls back to the
 * callback with the deeplink.
 */
package com.sollanor.fuport.effect.decoratebar

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.content.Intent
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.common.effectstg.EffectInfo
import com.sollanor.fuport.common.events.BizBannerEvent
import com.sollanor.fuport.datareport.manager.H5Report
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.libeffect.R
import com.lemon.ltcommon.extension.DrawableExtensions
import com.lm.components.imagecache.ImageLoader
import com.lm.components.thread.event.EventBus
import com.lm.components.utils.AppUtils
import com.lm.components.utils.DeviceUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 行业广告（底部的广告栏）
 */
internal class DecorateBar(
    private val parent: RelativeLayout,
    private val callback: (link: String) -> Unit,  // 点击广告回调
    private val bottomHeightProvider: () -> Int,
    private val previewAdjuster: () -> Boolean,
    private val toaster: (resId: Int) -> Unit
) {

    /**
     * Null until the first bind; hide and show return early while it is null.
     */
    var banner: View? = null
        private set

    /**
     * Set in init to the toolbar height (when DeviceUtils reports a toolbar) plus the status bar
     * height plus seven sixths of the screen width.
     */
    private val topMargin: Int
    private val iconSize: Int
    private val rightMargin: Int

    /**
     * Every occurrence of fromScheme in a schema is rewritten to toScheme before the schema is
     * opened.
     */
    private val fromScheme: String = "sslocal"
    private val toScheme: String = "ulike"

    companion object {

        private fun reportShow(name: String, enterFrom: String) {
            StatsReporter.reportEventJson(
                "show_commercialize_option",
                buildReportJson(name, enterFrom)
            )
        }

        /**
         * A JSONException is swallowed, so the object comes back with whichever keys were already
         * put.
         */
        private fun buildReportJson(project: String, enterFrom: String): JSONObject {
            val json = JSONObject()
            try {
                json.put("project", project)
                json.put("enter_from", enterFrom)
            } catch (e: JSONException) {
            }
            return json
        }

        /**
         * Returns early when already VISIBLE, so repeated calls do not restart the 200 ms
         * animation.
         */
        private fun fadeIn(view: View) {
            if (view.visibility == View.VISIBLE) {
                return
            }

            val anim = AnimationUtils.loadAnimation(FuCore.getContext(), R.anim.fadein).apply {
                duration = 200L
            }
            view.animation = anim
            view.visibility = View.VISIBLE
        }

        /**
         * Only GONE is skipped; an INVISIBLE view still gets the fade-out and ends GONE.
         */
        private fun fadeOut(view: View) {
            if (view.visibility == View.GONE) {
                return
            }

            val anim = AnimationUtils.loadAnimation(FuCore.getContext(), R.anim.fadeout).apply {
                duration = 200L
            }
            view.animation = anim
            view.visibility = View.GONE
        }

    }

    /**
     * Integer division runs before the multiplication: a 1080 px wide screen gives 1080 / 6 = 180,
     * then 180 * 7 = 1260 px, added to the toolbar and status bar heights.
     */
    init {
        val toolbarHeight = if (DeviceUtils.hasToolbar()) {
            FuCore.getContext().resources.getDimension(R.dimen.multi_camera_frag_top_tool_bar_height).toInt()
        } else {
            0
        }
        topMargin = toolbarHeight +
                DeviceUtils.getStatusBarHeight(parent.context) +
                ScreenInfo.getScreenWidth() / 6 * 7
        iconSize = ScreenInfo.dpToPx(36f)
        rightMargin = ScreenInfo.dpToPx(12f)
    }

    /**
     * Declared before rightBackground because properties initialize in declaration order; a tint
     * declared later would still read 0 when the drawable is tinted.
     */
    @get:ColorInt
    private val rightTint: Int = Color.parseColor("#7F000000")
    val rightBackground: Drawable = DrawableExtensions.tint(getDrawable(R.drawable.bg_effect_decorate_bar_right), rightTint)

    @get:ColorInt
    private val leftTint: Int = Color.parseColor("#BA303333")
    val leftBackground: Drawable = DrawableExtensions.tint(getDrawable(R.drawable.bg_effect_decorate_bar_left), leftTint)

    /**
     * Uses the left tint, so the default and left backgrounds differ only in their drawable
     * resource.
     */
    val defaultBackground: Drawable = DrawableExtensions.tint(getDrawable(R.drawable.bg_effect_decorate_bar), leftTint)

    private fun getDrawable(@DrawableRes resId: Int): Drawable {
        return parent.context.resources.getDrawable(resId)
    }

    
    /**
     * Each call reports a show event, even when the strip is already visible.
     */
    fun bind(effect: EffectInfo, enterFrom: String) {
        val context = parent.context
        val iconUrl = effect.businessIcon
        val project = effect.businessText
        val schema = effect.businessSchema
        val deeplink = effect.businessDeeplink
        val name = effect.name
        reportShow(name, enterFrom)

        // The strip is inflated without being attached, added to parent once, and kept for later
        // binds.
        var banner = this.banner
        if (banner == null) {
            banner = LayoutInflater.from(context).inflate(
                R.layout.vs_effect_decorate_bar,
                parent,
                false
            )
            parent.addView(banner)
            this.banner = banner
        }

        if (banner == null) {
            return
        }

        // The listener is replaced on every bind, so a tap always acts on the latest effect.
        banner.setOnClickListener {
            StatsReporter.reportEventJson(
                "click_commercialize_option",
                buildReportJson(name, enterFrom)
            )

            effect.bizAdMonitor?.let {
                // 上报广告点击监控事件
                H5Report.reportJsonString(it, false)
            }

            // The tap stops here only when the schema opens. An empty schema or a failed open
            // falls through to callback, which gets an empty string when deeplink is null.
            if (!TextUtils.isEmpty(schema)) {
                if (openScheme(schema!!)) {
                    return@setOnClickListener
                }

            }
            callback(deeplink ?: "")

        }

        // Laying out before fadeIn places the strip at the current bottom height before it
        // appears.
        layoutAtBottom(banner)
        fadeIn(banner)

        // logo 和 text
        val iconView = banner.findViewById<ImageView>(R.id.iv_effect_decorate_bar_icon)
        val textView = banner.findViewById<TextView>(R.id.tv_effect_decorate_bar_text)
        // The icon arrives asynchronously through BannerImageCallback, while the text is set right
        // away.
        ImageLoader.loadImage(
            context,
            iconUrl,
            BannerImageCallback(iconView)
        )
        textView.text = project
        textView.visibility = View.VISIBLE

        iconView.background = leftBackground
        textView.background = rightBackground

        //抛出广告栏显示事件
        EventBus.getInstance().dispatch(BizBannerEvent(true))
    }

    
    fun hide() {
        fadeOut(banner ?: return)
    }

    
    fun show() {
        val banner = this.banner ?: return
        layoutAtBottom(banner)
        fadeIn(banner)
    }

    /**
     * Anchors the view to the bottom-right of parent, raised by bottomHeightProvider and inset by
     * rightMargin. The cast needs RelativeLayout.LayoutParams, which a view inflated with parent
     * as root receives.
     */
    private fun layoutAtBottom(view: View?) {
        if (view == null) return

        val lp = view.layoutParams as RelativeLayout.LayoutParams
        val containerHeight = parent.height

        val bannerHeight = bottomHeightProvider()
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        lp.bottomMargin = bottomHeightProvider()

        lp.rightMargin = rightMargin
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

        view.layoutParams = lp
    }

    private fun openScheme(scheme: String): Boolean {
        val schemeToOpen: String
        if (scheme.contains(fromScheme)) {
            schemeToOpen = scheme.replace(fromScheme, toScheme)
        } else {
            schemeToOpen = scheme
        }

        try {
            val uri = Uri.parse(schemeToOpen)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = uri
            }
            if (AppUtils.canResolveIntent(intent)) {
                // NEW_TASK lets startActivity work when the FuCore context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                FuCore.getContext().startActivity(intent)
                return true
            }
        } catch (e: Exception) {
            return false
        }

        return false
    }

}
