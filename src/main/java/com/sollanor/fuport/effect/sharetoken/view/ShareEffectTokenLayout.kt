/*
 * Bottom sheet view for sharing an effect. It inflates its layout, makes the cancel button and the
 * root container hide it on tap, and plays slide and fade animations when hidden. Child views are
 * looked up through findCachedView, which the nested StickerImageCallback and
 * ResumeSharePlatformTask also use to reach the sticker image and the share platform layout.
 * hide() dispatches a ShareTokenEvent(false) on the EventBus, and getShareAppTypes lists the share
 * targets whose package is installed.
 */
package com.sollanor.fuport.effect.sharetoken.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollanor.fuport.common.events.ShareTokenEvent
import com.sollanor.fuport.libeffect.R
import com.lm.components.imagecache.ImageLoader
import com.lm.components.thread.event.EventBus
import com.lm.share.ShareDispatcher
import com.lm.share.pojo.ShareAppType
import com.lm.share.view.SharePlatformLayout

//分享道具版面
class ShareEffectTokenLayout : RelativeLayout {
    val animShow: Animation = AnimationUtils.loadAnimation(context, R.anim.activity_anim_bottom_in)
    val animHide: Animation = AnimationUtils.loadAnimation(context, R.anim.activity_anim_bottom_out)
    val animFadeIn: Animation = AnimationUtils.loadAnimation(context, R.anim.fadein)
    val animFadeOut: Animation = AnimationUtils.loadAnimation(context, R.anim.fadeout)

    /**
     * Created on the first lookup; maps view ids to the results of findViewById.
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view = viewCache!![id]
        // A null result is stored too, but a stored null also reads as a miss, so ids with no view
        // are searched again on every call.
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!!.put(id, view)
        }

        return view
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.layout_share_effect_token, this)

        (findCachedView(R.id.tv_cancel) as TextView).setOnClickListener { hide() }
        (findCachedView(R.id.share_root_container) as RelativeLayout).setOnClickListener { hide() }

        // 消费点击，不触发外层的隐藏
        (findCachedView(R.id.view_sticker) as ImageView).setOnClickListener { }

        //隐藏动画监听 隐藏时把本布局设置为GONE
        animFadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // Runs when the fade-out that hide() starts on the top container finishes, so the
                // whole layout stays visible until then.
                setVisibility(View.GONE)
            }
        })
    }

    class StickerImageCallback(val layout: ShareEffectTokenLayout) : ImageLoader.LoadCallback {
        override fun onBitmapLoaded(s: String, bitmap: Bitmap) {
            if (!bitmap.isRecycled) {
                val imageView = layout.findCachedView(R.id.view_sticker) as ImageView?
                if (imageView != null) {
                    // Shows an immutable ARGB_8888 copy instead of the loader's bitmap. Recycled
                    // bitmaps are skipped, and a failed load leaves the image unchanged.
                    imageView.setImageBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false))
                }
            }
        }

        override fun onLoadFailed() {}
    }

    //隐藏布局
    fun hide() {
        // Animations run only while the layout is not GONE. The bottom container is set GONE at
        // once while the top container fades, and clearAnimation stops any running animation
        // before the new one starts.
        if (visibility != View.GONE) {
            (findCachedView(R.id.ly_top_container) as RelativeLayout).clearAnimation()
            (findCachedView(R.id.ly_top_container) as RelativeLayout).startAnimation(animFadeOut)

            (findCachedView(R.id.ly_bottom_container) as LinearLayout).visibility = View.GONE
            (findCachedView(R.id.ly_bottom_container) as LinearLayout).clearAnimation()
            (findCachedView(R.id.ly_bottom_container) as LinearLayout).startAnimation(animHide)
        }

        // Dispatched on every call, even when the layout was already GONE.
        EventBus.getInstance().dispatch(ShareTokenEvent(false))
    }


    //通知分享平台布局恢复
    class ResumeSharePlatformTask(val layout: ShareEffectTokenLayout) : Runnable {
        override fun run() {
            (layout.findCachedView(R.id.fl_share_platform_layout) as SharePlatformLayout).onResume()
        }
    }

    //获取可用列表 剔除非安装app
    fun getShareAppTypes(): Array<ShareAppType> {
        val shareAppTypes = ShareDispatcher.getAllShareAppTypes()
        val packageManager = context.packageManager
        val packageInfoList = packageManager.getInstalledPackages(0)
        val shareAppList = ArrayList<ShareAppType>()
        for (shareAppType in shareAppTypes) {
            for (packageInfo in packageInfoList) {
                // Package names are compared ignoring case, and a type is added once for each
                // installed package that matches it.
                if (shareAppType.packageName.equals(packageInfo.packageName, ignoreCase = true)) {
                    shareAppList.add(shareAppType)
                }
            }
        }
        // Always appended last, so the result holds at least this entry even when no share app is
        // installed.
        shareAppList.add(ShareAppType.SYSTEM_DEFAULT)
        return shareAppList.toTypedArray()
    }
}
