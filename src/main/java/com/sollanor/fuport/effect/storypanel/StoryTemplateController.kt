/*
 * Keeps a list of TemplateInfo entries in step with TemplateStorage and drives the story template
 * panel, its list adapter and a download loading view from that list. Storage listeners replace or
 * remove entries and redraw adapter rows. The item click listener either starts a download through
 * TemplateDownloader or applies the selection at once, which posts an EffectSelectEvent. Loader
 * state codes pass through TemplateListCallback into requestState and handleRequestState, and
 * firstItemState mirrors the first entry's download state. Assign downloadLoadingView before any
 * path reaches updateFirstDownloadView, and readyChecker before the selected template's storage
 * change with state 3 arrives.
 */
package com.sollanor.fuport.effect.storypanel

import android.content.Context
import android.util.Log
import android.view.View
import com.sollanor.fuport.common.events.EffectSelectEvent
import com.sollanor.fuport.common.storage.BaseStorage
import com.sollanor.fuport.common.templatestg.TemplateInfo
import com.sollanor.fuport.common.templatestg.TemplateStorage
import com.sollanor.fuport.effect.LevelListener
import com.sollanor.fuport.effect.panel.ui.callback.PanelCallback
import com.sollanor.fuport.effect.storypanel.downloader.TemplateDownloader
import com.sollanor.fuport.libeffect.R
import com.sollanor.fuport.uimodule.view.VideoCompileLayout
import com.lemon.ltcommon.util.postOnUiThread as runDelayed
import com.lm.components.thread.event.EventBus as BaseEventCenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * 短片模板面板控制器
 */
class StoryTemplateController(val templatePanel: StoryTemplatePanel) {
    var pendingShow: Boolean = false
    /**
     * Only gates showTemplatePanel: the panel opens only while this is true and panelShown is
     * false.
     */
    var panelEnabled: Boolean = false
    /**
     * Set by showTemplatePanel and cleared by resetPanel, so a repeated show call while shown
     * skips the show steps.
     */
    var panelShown: Boolean = false
    /**
     * Stays -1 until an item click, and showTemplatePanel auto-selects row 0 only while it is -1.
     */
    private var selectedIndex: Int = -1
    /**
     * Adapter row last highlighted by applySelection, kept so that row can be redrawn when another
     * row is chosen.
     */
    private var lastSelectedIndex: Int = -1
    private var showingEmpty: Boolean = false
    private var selectedTemplate: TemplateInfo? = null
    /**
     * Cleared by RefreshRunnable once it has re-shown the panel.
     */
    var refreshPending: Boolean = false
    var mContext: Context? = null
    /**
     * Replaced wholesale by TemplateStorage.allEffects in showTemplatePanel and
     * TemplateListCallback, and edited in place by the storage listeners.
     */
    var templateDatas: MutableList<TemplateInfo> = ArrayList()

    /**
     * Last loader state code received by TemplateListCallback, replayed by showTemplatePanel when
     * the list is empty.
     */
    var requestState = 1
    /**
     * Download state of the first entry, with unknown states mapped to 1 by
     * updateFirstDownloadView.
     */
    var firstItemState = 1
    private val downloader = TemplateDownloader(StoryTemplateLoader)

    val storageListener: BaseStorage.Listener = object : BaseStorage.Listener {
        override fun onChanged(type: Int, localId: Long, extra: Long) {
            // Runs on the UI thread because the body edits templateDatas and touches views.
            runDelayed(0L) {
                val tempInfo: TemplateInfo = TemplateStorage.getInstance().getEffect(localId)
                // 未找到对应条目时index停在列表长度
                var index = 0
                "storageListener localId ${tempInfo.resourceId}, download state " +
                        "= ${tempInfo.downloadState},source_id = ${tempInfo.icon}"

                var needSelect = false

                // Replaces the matched entry in place, so later reads such as hasReadyTemplate see
                // the new download state.
                while (index < templateDatas.size) {
                    if (templateDatas[index].resourceId == localId) {
                        templateDatas[index] = tempInfo
                        "找到更新条目index = ${index} ,download state = ${tempInfo.downloadState}, download resource = ${tempInfo.zipUrl} "
                        break
                    }
                    index++
                }
                // updateFirstDownloadView ignores any id other than the first entry's, so every
                // change can be passed to it.
                updateFirstDownloadView(localId, tempInfo)
                if (selectedTemplate != null) {
                    // Selection completes only when the change has state 3, matches the template
                    // the user clicked and readyChecker reports ready; readyChecker must be set
                    // here or the !! throws.
                    if (tempInfo.downloadState == 3) {
                        if (selectedTemplate!!.resourceId == localId
                                && readyChecker!!.isReady()) {
                            needSelect = true
                        }
                    }

                    if (needSelect) {
                        applySelection(tempInfo, index)
                    }

                }
                if (tempInfo != null) {
                    templatePanel.findViewById<StoryTemplateList>(R.id.story_template_panel_manage_layout)
                            .adapter?.notifyItemChanged(index)
                }
            }
        }
    }


    private fun applySelection(template: TemplateInfo, position: Int) {
        // Posts the select event first, then moves the adapter highlight from the previous row to
        // the new one.
        val selectEvent = EffectSelectEvent()
        selectEvent.mEffectId = template.resourceId
        selectEvent.reportName = template.reportName
        selectEvent.isTemplate = true
        BaseEventCenter.getInstance().post(selectEvent)

        val lastPosition = lastSelectedIndex

        var adapter = templatePanel.findViewById<StoryTemplateList>(R.id.story_template_panel_manage_layout).adapter
        if (adapter != null) {
            adapter.selectedPosition = position
            // -1 means no row was highlighted yet, so there is no old row to redraw.
            if (lastPosition != -1) {
                adapter.notifyItemChanged(lastPosition)
            }
            adapter.notifyItemChanged(position)
        }

        // Recorded even when the adapter is null, so the next selection redraws this row.
        lastSelectedIndex = position
    }

    val selectListener = object : StoryTemplateList.ItemClickListener {
        override fun onItemClick(template: TemplateInfo?, position: Int) {
            "onTemplateSelected $template"
            // Stored before any download finishes, so storageListener can later match a finished
            // download against it.
            selectedTemplate = template
            StoryPanelState.selectedTemplate = selectedTemplate
            selectedIndex = position
            if (template != null) {
                if (template.downloadState != 3) {
                    // Reads templateDatas[0], so the list must not be empty when a template with
                    // state 2 is clicked.
                    if (template.downloadState == 2) {
                        updateFirstDownloadView(
                            templateDatas[0].resourceId,
                            templateDatas[0])
                    }
                    // The result is discarded by NoOpConsumer, while errors and the 60-second
                    // timeout go to ErrorLogConsumer; the selection itself finishes later in
                    // storageListener.
                    downloader.downloadTemplate(template.resourceId, false, true)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .timeout(60L, TimeUnit.SECONDS)
                            .subscribe(NoOpConsumer, ErrorLogConsumer)
                } else {
                    applySelection(template, position)
                }
            }
        }
    }

    val panelListener: PanelCallback = DefaultPanelCallback()


    /**
     * Acts only for the first entry: it records the state in firstItemState and shows or hides
     * downloadLoadingView to match.
     */
    private fun updateFirstDownloadView(resourceId: Long, template: TemplateInfo) {
        if (templateDatas.size > 0) {
            if (templateDatas[0].resourceId == resourceId) {
                "updateFirstDownloadLoadingView ${template.downloadState}"

                // 按首个模板的下载状态切换loading
                when (template.downloadState) {

                    1 -> {
                        firstItemState = 1

                        // State 1 shows the loading view only once the panel reports its templates
                        // loaded.
                        if (templatePanel.isTemplateLoaded) {
                            downloadLoadingView.visibility = View.VISIBLE
                            downloadLoadingView.setCancelable(false)
                        }

                    }

                    2 -> {
                        firstItemState = 2
                        // firstItemState is already 2 here, so the early return still leaves the
                        // state recorded for showTemplatePanel.
                        if (!showLoadingOnDownload) return
                        downloadLoadingView.visibility = View.VISIBLE
                        downloadLoadingView.setCancelable(false)
                    }
                    3 -> {
                        firstItemState = 3

                        // State 3 hides the view with isDownloading true; states 4 and unknown
                        // hide it with isDownloading false.
                        downloadLoadingView.isDownloading = true
                        downloadLoadingView.visibility = View.GONE
                    }
                    4 -> {
                        firstItemState = 4

                        downloadLoadingView.isDownloading = false
                        downloadLoadingView.visibility = View.GONE
                    }
                    else -> {
                        firstItemState = 1

                        downloadLoadingView.isDownloading = false
                        downloadLoadingView.visibility = View.GONE
                    }
                }
            }
        }

    }


    public fun showTemplatePanel(
            force: Boolean,
            animated: Boolean) {
        // Fills the list from storage only when it is empty, then pushes it to the panel on every
        // call, even when already shown.
        if (templateDatas.size == 0) {
            templateDatas = TemplateStorage.getInstance().allEffects
        }
        updateTemplateDatas(templateDatas)

        if (panelEnabled && !panelShown) {
            panelShown = true

            templatePanel.visibility = View.VISIBLE

            templatePanel.showBottomContent()
            templatePanel.show(animated)

            if (selectedIndex == -1 && templateDatas.size > 0) {
                templatePanel.selectTemplate(0, false)
            }


            // With no templates, replays the last loader state so loading or error views appear.
            if (templateDatas.size <= 0) {
                handleRequestState(requestState)
            }
            //根据首个模板的下载状态展示下载的loading
            "show template panel = $firstItemState,${firstItemState == 2}"
            // Re-shows the loading view if the first template was still at state 2 while the panel
            // was hidden.
            if (firstItemState == 2 && templateDatas.size > 0) {
                updateFirstDownloadView(templateDatas[0].resourceId, templateDatas[0])
            }
            previewSelectedEffect()
        }
    }

    fun selectTemplateById(templateId: String) {
        try {
            // A non-numeric id throws NumberFormatException and is caught, and an id not in the
            // list selects nothing.
            val id = templateId.toLong()
            "selectTemplateResource resource id = ${templateId} , size = ${templateDatas.size}"
            for (i in 0 until templateDatas.size) {
                if (templateDatas[i].resourceId == id) {
                    templatePanel.selectTemplate(i, false)
                    return
                }
            }
        } catch (e: Exception) {
            // 非法的id直接忽略
        }
    }


    fun resetPanel() {

        panelShown = false
        templatePanel.hide()
    }


    private fun previewSelectedEffect() {
        // After 300 ms panelShown is checked again, so a resetPanel in between cancels the
        // preview.
        templatePanel.postDelayed(Runnable {
            if (panelShown) {
                selectedTemplate?.let {
                    templatePanel.applyEffect(it.toEffectInfo())
                }
            }
        }, 300)
    }

    fun findTemplateIndex(templateId: Long): Int {
        // Same lookup as findTemplateIndex, both passing false to indexOfTemplate.
        return templatePanel.indexOfTemplate(templateId, false)
    }

    fun findTemplatePosition(templateId: Long): Int {
        return templatePanel.indexOfTemplate(templateId, false)
    }

    fun setLevelListener(levelListener: LevelListener) {
        templatePanel.setLevelListener(levelListener)
    }

    fun handleRequestState(state: Int) {
        // Ignored until the panel has loaded its templates, so early loader states leave no
        // visible trace.
        if (!templatePanel.isTemplateLoaded) {
            return
        }

        when (state) {
            1 -> {
            }

            2 ->
                templatePanel.setLoadingVisible(true)

            3 -> {
                // State 3 hides both loading and error views; state 4 shows the error view only
                // when the list is empty, so cached templates still display.
                showingEmpty = true
                templatePanel.setLoadErrorVisible(false)
                templatePanel.setLoadingVisible(false)
            }

            4 -> {
                showingEmpty = false
                templatePanel.setLoadingVisible(false)
                if (templateDatas.isEmpty()) {
                    templatePanel.setLoadErrorVisible(true)
                }
            }
            else -> templatePanel.setLoadingVisible(true)
        }
    }

    /**
     * True when at least one entry has downloadState 3; an empty list gives false.
     */
    fun hasReadyTemplate(): Boolean {
        return templateDatas.any {
            it.downloadState == 3
        }
    }

    fun updateTemplateDatas(templates: MutableList<TemplateInfo>) {
        templatePanel.setTemplateDatas(templates)
    }

    interface ReadyChecker {
        fun isReady(): Boolean
    }

    var readyChecker: ReadyChecker? = null
    var showLoadingOnDownload: Boolean = false
    lateinit var downloadLoadingView: VideoCompileLayout

    /**
     * Pushes the current list to the panel before looking up the id, so the index found matches
     * the rows shown.
     */
    class SelectTemplateRunnable(private val templateController: StoryTemplateController,
                                 private val templateId: String) : Runnable {

        override fun run() {
            templateController.updateTemplateDatas(templateController.templateDatas)
            templateController.selectTemplateById(templateId)
        }
    }

    class RefreshRunnable(private val mController: StoryTemplateController) : Runnable {

        override fun run() {
            // Re-shows with animation; does nothing visible if the panel is already shown or
            // disabled.
            mController.showTemplatePanel(true, true)
            mController.refreshPending = false
        }
    }

    inner class TemplateListCallback : StoryTemplateLoader.StoryTemplateListener {
        /**
         * Every state is stored and replayed; only state 3 reloads the list from storage and
         * refreshes firstItemState.
         */
        override fun onStateChanged(state: Int) {
            requestState = state
            if (state == 3) {
                templateDatas = TemplateStorage.getInstance().allEffects
                if (templateDatas.size > 0) {
                    firstItemState = templateDatas[0].downloadState
                }
                updateTemplateDatas(templateDatas)
            }
            "template list Request CallBack requestState = $state , $templateDatas"
            handleRequestState(requestState)
        }
    }

    private object NoOpConsumer : Consumer<Any> {
        override fun accept(any: Any) = Unit
    }

    /**
     * Casts the value to Throwable, as it receives errors from the download subscription.
     */
    private object ErrorLogConsumer : Consumer<Any> {
        override fun accept(throwable: Any) {
            "error ${Log.getStackTraceString(throwable as Throwable)}"
        }
    }

    /**
     * 默认的面板回调，刷新时重新加载模板
     */
    private class DefaultPanelCallback : PanelCallback {

        override fun onRefresh() {
            // Pull-to-refresh in the panel reloads the template list through StoryTemplateLoader,
            // passing false.
            StoryTemplateLoader.loadTemplates(false)
        }
    }

    val deleteListener: BaseStorage.Listener = object : BaseStorage.Listener {
        override fun onChanged(type: Int, localId: Long, extra: Long) {
            // Matches are collected first and removed afterwards, since removing while iterating
            // over templateDatas would throw ConcurrentModificationException.
            val deleteDatas = ArrayList<TemplateInfo>()
            "delete mTemplateDatas.size = ${templateDatas.size}, localId = $localId"
            if (templateDatas.size > 0) {
                for (data in templateDatas) {
                    if (data.resourceId == localId) {
                        deleteDatas.add(data)
                    }
                }
                "delete list = $deleteDatas"
                templateDatas.removeAll(deleteDatas)
            }
            // The panel is updated even when nothing matched or the list was empty.
            updateTemplateDatas(templateDatas)
        }
    }

}
