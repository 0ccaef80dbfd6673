/*
 * Handles the server's reply for the story template list and merges it into local storage.
 * onSuccess records the request time and posts TemplateParseTask to a worker thread. The task
 * builds TemplateInfo objects from data.resource, saves config_version and hands the list to
 * syncTemplateList. It then passes the stored list to the callback. If the first stored template
 * is neither downloaded nor downloading, the task starts its download. onError reports an empty
 * list with requestSuccess false.
 */
package com.sollanor.fuport.effect.storypanel

import android.os.Handler
import android.util.Log
import android.widget.Toast
import com.sollanor.fuport.common.appstate.FuCore
import com.sollanor.fuport.common.storage.SettingsStore
import com.sollanor.fuport.common.templatestg.TemplateInfo
import com.sollanor.fuport.common.templatestg.TemplateStorage
import com.sollanor.fuport.effect.storypanel.downloader.TemplateDownloader
import com.sollanor.fuport.effect.storypanel.downloader.TemplateZipInfo
import com.sollanor.fuport.libeffect.R
import com.lm.components.networks.request.NetworkRequest
import com.lm.components.thread.ThreadUtils
import com.lm.components.utils.FileUtils
import com.lm.components.utils.ToastUtils
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class TemplateRequest(val location: String, val language: String, val mConfigVersion: Int, private val listener: TemplateRequestCallback) : NetworkRequest.NetworkRequestCallback {
    
    private val callback: TemplateRequestCallback = listener
    
    companion object {
        /**
         * Matches server and local entries by resourceId. A changed version, or failing that a
         * changed orderIndex, sends the server entry to the update list. Matched entries with
         * neither change are left alone, and unmatched server entries are inserted. Example: local
         * {A v1, B v1} and server {A v2 with the same zip, C} update A with its download fields
         * kept, insert C, and pass [B] to updateEffects.
         */
        @JvmStatic
        fun syncTemplateList(netList: List<TemplateInfo>) {
            val localList = TemplateStorage.getInstance().allEffects
            // With no local rows, the whole server list is inserted and nothing is compared.
            if (localList == null || localList.size == 0) {
                TemplateStorage.getInstance().insertEffectInfoList(netList)
            } else {
                val needUpdate = ArrayList<TemplateInfo>()
                val needAdd = ArrayList<TemplateInfo>()
                val needDelete = ArrayList<TemplateInfo>()
                for (info in netList) {
                    var newTemplate = true
                    for (localItem in localList) {
                        if (localItem.resourceId == info.resourceId) {
                            newTemplate = false
                            val updateVersion = localItem.version != info.version
                            val updateOrder = localItem.orderIndex != info.orderIndex
                            if (updateVersion) {
                                // When the zip address is unchanged, the old download location,
                                // state and time carry over, so the package is not fetched again.
                                if (localItem.zipUrl == info.zipUrl) {
                                    //不需要去重新下载
                                    info.downloadLocal = localItem.downloadLocal
                                    info.downloadState = localItem.downloadState
                                    info.downloadTime = localItem.downloadTime
                                    Log.e("RequestTemplateInfo", "zip url不变，不下载:\n $info\n")
                                } else {
                                    //移除原先的资源包
                                    // download state 3: the package has been downloaded
                                    if (localItem.downloadState == 3) {
                                        // When the zip address changed, the package already on
                                        // disk is deleted. Entries in any other state have nothing
                                        // to remove.
                                        FileUtils.safeDeleteFile(localItem.downloadLocal)
                                        println("delete resource package " + localItem.resourceId)
                                    }
                                }
                                needUpdate.add(info)
                            } else if (updateOrder) {
                                needUpdate.add(info)
                            }
                            // Every matched local entry is queued here, whether or not it changed,
                            // so that only unmatched entries stay in localList.
                            needDelete.add(localItem)
                            break
                        }
                    }
                    
                    if (newTemplate) {
                        needAdd.add(info)
                    }
                }
                
                localList.removeAll(needDelete)
                
                if (needUpdate.size > 0) {
                    TemplateStorage.getInstance().updateEffectInfoList(needUpdate)
                }
                if (needAdd.size > 0) {
                    TemplateStorage.getInstance().insertEffectInfoList(needAdd)
                }
                // What remains are local templates the server list no longer contains. They are
                // written through updateEffects, which the log calls the delete list.
                if (localList.size > 0) {
                    val result = TemplateStorage.getInstance().updateEffects(localList)
                    Log.e("RequestTemplateInfo", "delete list =\n $localList\n result = $result")
                }
            }
        }
    }

    override fun onError(response: JSONObject) {
        callback.onTemplatesLoaded(ArrayList(), false)
    }

    override fun onSuccess(request: NetworkRequest, response: JSONObject) {
        // Parsing runs on a posted worker thread. The request time is saved at once, before
        // parsing finishes or even if it fails.
        ThreadUtils.post(TemplateParseTask(this, response), "parser_template_thread ")

        SettingsStore.getInstance().setLong("sys_story_template_request_time", System.currentTimeMillis())
    }

    internal class TemplateParseTask(private val request: TemplateRequest, private val response: JSONObject) : Runnable {
        
        override fun run() {
            try {
                val data = response.optJSONObject("data")
                if (data != null) {
                    // Defaults to 0 when missing and is narrowed to Int when saved, although each
                    // TemplateInfo keeps the Long.
                    val configVersion = data.optLong("config_version", 0)
                    val urlPrefix = data.optString("url_prefix")
                    SettingsStore.getInstance().setInt("sys_story_template_config_version", Integer.valueOf(
                        configVersion.toInt()))
                    // Unlike the opt* reads, get and the cast throw when resource is missing or
                    // not an array. The catch below then reports an empty list.
                    val templateInfoJsonArray = data.get("resource") as JSONArray

                    val list = ArrayList<TemplateInfo>()
                    val length = templateInfoJsonArray.length()
                    var i = 0
                    while (i < length) {
                        val obj = templateInfoJsonArray.get(i) as JSONObject
                        val info = TemplateInfo()
                        info.reset()

                        info.configVersion = configVersion
                        info.urlPrefix = urlPrefix
                        info.resourceId = obj.optLong("resource_id")
                        info.reportName = obj.optString("report_name")
                        info.icon = obj.optString("icon")
                        info.iconSelected = obj.optString("icon_selected")
                        info.zipUrl = obj.optString("feature_pack")
                        info.version = obj.optLong("version")
                        // The order comes from the array position, so a server-side reorder shows
                        // up as an orderIndex change in syncTemplateList.
                        info.orderIndex = i

                        list.add(i, info)
                        i++
                    }

                    syncTemplateList(list)
                }

                // Read back from storage, so the callback sees the merged rows. This happens even
                // when data was absent and storage was left unchanged.
                val infos = TemplateStorage.getInstance().allEffects

                // Called on the parse thread, not the main thread.
                request.callback.onTemplatesLoaded(infos, true)

                if (infos.size > 0 && infos[0] != null) {
                    // skip the first template when it is already downloaded (3) or downloading (2)
                    if (infos[0].downloadState == 3) return
                    if (infos[0].downloadState == 2) return
                    val loader = StoryTemplateLoader
                    // Downloads the first template on the io scheduler without overwriting and
                    // keeps the zip. If it takes longer than 60 seconds, the timeout error reaches
                    // OnErrorConsumer.
                    TemplateDownloader(loader).downloadTemplate(infos[0].resourceId, overwrite = false, keepZip = true)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .timeout(60L, TimeUnit.SECONDS)
                            .subscribe(OnSuccessConsumer, OnErrorConsumer)
                }

            } catch (e: Exception) {
                // Any parse or storage exception reports an empty list, but with requestSuccess
                // true, unlike onError.
                request.callback.onTemplatesLoaded(ArrayList(), true)
            }

        }

        /**
         * Shows a download-error toast by posting to the main looper. Any exception from building
         * or showing the toast is swallowed.
         */
        internal object OnErrorConsumer : io.reactivex.functions.Consumer<Any> {
            override fun accept(t: Any) {
                val context = FuCore.getAppContext()
                val handler = Handler(context.mainLooper)
                handler.post {
                    try {
                        ToastUtils.makeText(context, context.getString(R.string.strNotificationDownloadError), Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                    }
                }
            }
        }

        /**
         * The download result is ignored. Success needs no further action here.
         */
        internal object OnSuccessConsumer : io.reactivex.functions.Consumer<Any> {
            override fun accept(t: Any) {
            }
        }
    }

    /**
     * Receives the template list with requestSuccess false from onError and true from the parse
     * task.
     */
    interface TemplateRequestCallback {
        fun onTemplatesLoaded(templates: List<TemplateInfo>, requestSuccess: Boolean)
    }
}
