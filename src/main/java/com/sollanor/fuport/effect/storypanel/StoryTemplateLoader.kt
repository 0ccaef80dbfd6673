/*
 * Loads story templates in the background and reports progress to registered listeners through the
 * shared integer loadState. loadTemplates runs on an IO task: it deletes local files of some
 * stored entries, decides whether a refresh is due and, if so, sends a network request whose
 * callback stores the received list in templateInfos. Every state change goes through
 * notifyListeners, which posts to the main thread so each listener's onStateChanged runs there.
 * Callers add themselves to listeners directly, and the shared fields are read and written from
 * both the IO task and the main thread.
 */
package com.sollanor.fuport.effect.storypanel

import android.os.Handler
import android.os.Looper
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.common.templatestg.TemplateInfo
import com.sollanor.fuport.common.templatestg.TemplateStorage
import com.sollanor.fuport.contants.UrlHostManagerV2
import com.lm.components.networks.NetworkManager
import com.lm.components.networks.request.NetworkRequest
import com.lm.components.thread.task.TaskRunner
import com.lm.components.thread.thread.TaskType
import com.lm.components.utils.FileUtils

/**
 * 管理故事模板加载
 *
 */
object StoryTemplateLoader {
    /**
     * Guards the one-time setup in loadTemplates, so later calls keep the existing templateInfos
     * and repository.
     */
    private var isInit = false
    var templateRepository: TemplateStorage? = null
    var templateInfos: List<TemplateInfo?> = ArrayList()
    /**
     * 1 is idle or reset and 2 means a request was sent; templateCallback sets 3 for the last
     * batch and 4 for any other batch.
     */
    var loadState = 1
    val listeners: MutableList<StoryTemplateListener> = ArrayList()
    var pendingLink = "none"


    fun loadTemplates(isFromLauncher: Boolean) {
        if (!isInit) {
            isInit = true
            templateInfos = ArrayList()
            templateRepository = TemplateStorage.getInstance()
        }

        TaskRunner.execute(Runnable {
            run {
                val oldEffects: List<TemplateInfo> =
                    TemplateStorage.getInstance().getAllEffects()
                if (oldEffects.isNotEmpty()) {
                    for (item: TemplateInfo in oldEffects) {
                        // Entries with downloadState 2 or 4 have their downloadLocal file deleted
                        // before any request is made.
                        if (item.downloadState == 4 || item.downloadState == 2) {
                            FileUtils.safeDeleteFile(
                                item.downloadLocal
                            )
                        }
                    }
                }

                // A missing timestamp defaults to now, so the age is near zero and only an empty
                // store forces a load.
                val requestTime: Long = SettingsStore.getInstance().getLong(
                    "sys_story_template_request_time",
                    System.currentTimeMillis()
                )
                // Launcher start is never triggered; isFromLauncher is not consulted
                val isLauncherStart = false
                // Example: a stored time two hours ago gives about 7,200,000 ms, which is above
                // 3,600,000, so a load starts.
                val isNormalStart = System.currentTimeMillis() - requestTime > 3600 * 1000
                        || oldEffects.isEmpty()
                val needLoadTemplate = isNormalStart || isLauncherStart
                StringBuilder("normalStart = ").append(isNormalStart)
                    .append(", launcherStart = ").append(isLauncherStart)
                if (needLoadTemplate) {
                    // Finished states 3 and 4 fall back to 1, so listeners see a fresh cycle
                    // before state 2.
                    if (loadState == 4 || loadState == 3) {
                        loadState = 1
                    }
                    notifyListeners()

                    val appLanguage = FuCore.getCore().getAppLanguage()
                    val location = FuCore.getCore().location
                    val configVersion = SettingsStore.getInstance().getInt(
                        "sys_story_template_config_version",
                        0
                    )
                    val templateRequest = TemplateRequest(
                        location, appLanguage,
                        configVersion, templateCallback
                    )
                    val params: MutableMap<String, Any> = HashMap(6)
                    params["lab"] = templateRequest.language
                    params["loc"] = templateRequest.location
                    params["config_version"] = templateRequest.mConfigVersion
                    val request = NetworkRequest(
                        UrlHostManagerV2.storyTemplateUrl,
                        params,
                        Looper.getMainLooper()
                    )
                    NetworkManager.getInstance().send(request, templateRequest)

                    // 请求开始，更新状态
                    loadState = 2
                    notifyListeners()
                }
            }
        }, "load_story_template_thread", TaskType.IO)
    }

    fun notifyListeners() {
        // Listeners read loadState when the post runs, not when it is posted, so quick successive
        // notifies may all report the same later value.
        Handler(FuCore.getContext().mainLooper).post(ListenerNotifier)
    }

    private object ListenerNotifier : Runnable {
        override fun run() {
            for (listener: StoryTemplateListener in listeners) {
                listener.onStateChanged(loadState)
            }
        }
    }

    private val templateCallback: TemplateRequest.TemplateRequestCallback =
        object : TemplateRequest.TemplateRequestCallback {
            override fun onTemplatesLoaded(infoItems: List<TemplateInfo>, last: Boolean) {

                // Each batch replaces templateInfos wholesale rather than appending to it.
                templateInfos = infoItems
                loadState = if (last) 3 else 4

                notifyListeners()
            }
        }

    interface StoryTemplateListener {
        fun onStateChanged(state: Int)
    }
}
