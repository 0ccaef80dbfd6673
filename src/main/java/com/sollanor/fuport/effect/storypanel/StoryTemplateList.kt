/*
 * Shows story templates in a horizontal RecyclerView with a load-error tip view, and turns
 * selections into scrolling, click reports and callbacks. setDatas gives the adapter its rows and
 * hides the error tip once there is data. selectItem marks a row, passes it to the adapter's
 * listener and centers it with scrollToPosition. TemplateActionListener handles the adapter's
 * callbacks: a selection scrolls, may report a click and then reaches selectListener, while a
 * refresh starts a new download of that template. The adapter and the listeners are assigned from
 * outside, and calls that go through the adapter do nothing while it is null.
 */
package com.sollanor.fuport.effect.storypanel

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.sollanor.fuport.common.bitmap.ScreenInfo
import com.sollanor.fuport.common.templatestg.TemplateInfo
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.effect.panel.ui.EffectLoadErrorView
import com.sollanor.fuport.effect.panel.ui.callback.PanelCallback
import com.sollanor.fuport.effect.storypanel.downloader.TemplateDownloader
import com.sollanor.fuport.effect.storypanel.downloader.TemplateZipInfo
import com.sollanor.fuport.libeffect.R
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.ltcommon.extension.roundToInt
import com.lm.components.imagecache.Success
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class StoryTemplateList : RelativeLayout {

    interface ItemClickListener {
        fun onItemClick(itemInfo: TemplateInfo?, itemPosition: Int)
    }

    var ITEM_WIDTH = 60.roundToInt().toInt()

    var panelView: View? = null

    var adapter: TemplateListAdapter? = null

    var selectListener: ItemClickListener? = null

    var loadErrorListener: PanelCallback? = null

    /**
     * Created once for each list view and keeps a reference back to it, so callbacks reach this
     * list's scrolling and selectListener.
     */
    val templateActionListener: TemplateListAdapter.TemplateSelectionListener = TemplateActionListener(this)

    constructor(context: Context) : super(context, null)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * toMutableList gives the adapter its own list, so the caller's list is not changed by the
     * adapter. An empty list leaves the error tip as it was, and only a non-empty list hides it,
     * even when no adapter is set.
     */
    fun setDatas(templateList: List<TemplateInfo>) {
        adapter?.run {
            templates = templateList.toMutableList()
            notifyDataSetChanged()
        }

        if (templateList.size > 0) {
            setLoadErrorVisible(false)
        }
    }

    /**
     * selectedPosition is stored and the rows are redrawn for any position, but the listener hears
     * about it only when the list is non-empty and position is below its size. The scroll runs
     * even when there is no adapter.
     */
    fun selectItem(position: Int, isFromAuto: Boolean) {
        adapter?.run {
            selectedPosition = position
            if (templates.size != 0 && position < templates.size) {

                Logger.d("TemplateAdapter", "click item download state = ${templates[position].downloadState}")
                Success(listener?.run {
                    onItemSelected(templates[position], position, isFromAuto)
                })
            }

            notifyDataSetChanged()
        }
        scrollToPosition(position)
    }

    /**
     * Posting to the main looper runs the scroll after the current message, when the RecyclerView
     * has laid out. The target offset centers the item: at 180 px per item, position 5 on a 1080
     * px screen gives 180*5 + 90 - 540 = 450, so from offset 100 the list scrolls by 350.
     */
    fun scrollToPosition(position: Int) {
        Handler(Looper.getMainLooper()).post {
            val computeHorizontalScrollOffset = findViewById<RecyclerView>(R.id.storyTemplateRecycler).computeHorizontalScrollOffset()
            val itemWidth = ScreenInfo.dpToPx(60f)
            val targetX = itemWidth * position + itemWidth / 2 - ScreenInfo.getScreenWidth() / 2
            findViewById<RecyclerView>(R.id.storyTemplateRecycler).smoothScrollBy(targetX - computeHorizontalScrollOffset, 0)
        }
    }

    /**
     * Hiding clears the loading state before setting GONE, so the tip does not show a spinner when
     * it next becomes visible.
     */
    fun setLoadErrorVisible(isVisible: Boolean) {
        val tipView = findViewById<EffectLoadErrorView>(R.id.templateLoadErrorTipView)
        if (isVisible) {
            tipView.visibility = View.VISIBLE
            tipView.showLoadError()
        } else {
            tipView.hideLoading()
            tipView.visibility = View.GONE
        }
    }

    /**
     * Sends adapter selections on to scrolling, reporting and selectListener of the owning
     * list.
     */
    private class TemplateActionListener constructor(private val list: StoryTemplateList) : TemplateListAdapter.TemplateSelectionListener {

        /**
         * A null itemInfo skips the scroll and the report, but selectListener is still called,
         * with null.
         */
        override fun onItemSelected(itemInfo: TemplateInfo?, itemPosition: Int, isFromAuto: Boolean) {
            itemInfo?.run {
                list.scrollToPosition(itemPosition)
                Logger.d("StoryTemplateList", "template item click = $itemInfo, download state = $downloadState")
                if (!isFromAuto) {
                    // Any failure while building or sending the report is swallowed, so the click
                    // still reaches selectListener.
                    try {
                        // A pending link that mentions this template supplies the entry source once, then is cleared
                        val pendingLink = StoryTemplateLoader.pendingLink
                        var enterFromParam: String? = null
                        // The check is a substring test on the decimal id, so any link text that
                        // holds those digits counts as a match.
                        if (pendingLink != null && pendingLink.contains("$resourceId")) {
                            enterFromParam = pendingLink?.run {
                                Uri.parse(pendingLink).getQueryParameter("enter_from")
                            }
                            // Setting it to "none" rather than null still fails the contains test
                            // for a numeric id, so later clicks report "user".
                            StoryTemplateLoader.pendingLink = "none"
                        } else {
                            enterFromParam = "user"
                        }
                        val id: Long = resourceId
                        val name: String = reportName
                        // A matched link that has no enter_from parameter gives null here, which
                        // falls back to "user".
                        val enterFrom = enterFromParam ?: "user"
                        val params = HashMap<String, Any>()
                        params["sticker_id"] = id
                        params["sticker"] = name
                        params["enter_from"] = enterFrom
                        StatsReporter.reportEventWithParams("click_template", params)
                    } catch (e: Exception) {
                    }
                }
            }
            list.selectListener?.onItemClick(itemInfo, itemPosition)
        }

        /**
         * Each tap builds a new downloader. The work runs on the io scheduler and the results
         * arrive on the main thread. The 60 s timeout sends a download that stalls into the error
         * branch. Neither branch changes this view; both only log.
         */
        override fun onItemRefresh(itemInfo: TemplateInfo?) {
            itemInfo?.run {
                val downloader = TemplateDownloader(StoryTemplateLoader)
                val id = resourceId
                downloader.downloadTemplate(id, false, true)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .timeout(60L, TimeUnit.SECONDS)
                        .subscribe(Consumer<TemplateZipInfo> { o ->
                            Logger.e("StoryTemplateList", "onTemplateReDownloadClick call back success $o")
                        }, Consumer<Throwable> { throwable ->
                            val msg = Log.getStackTraceString(throwable)
                            Logger.e("StoryTemplateList", "onTemplateReDownloadClick error $msg")
                        })
            }
        }
    }
}
