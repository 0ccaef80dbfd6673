/*
 * Tracks the share tasks started from web pages and routes their results back to the page. Tasks
 * sit in a synchronized Vector, and one of them may be marked current. The inner ManagerListener,
 * handed to each task, removes a finished task and clears currentTask when the two match. Results
 * go either to the stored Function3 callback or to the bridge context of the call. A single shared
 * instance lives in Holder.
 */
package com.sollanor.fuport.business.web.webjs

import com.sollanor.fuport.business.web.webjs.bridge.BridgeCallInfo
import com.sollanor.fuport.business.web.webjs.tasks.BaseTask
import com.bytedance.sdk.bridge.model.BridgeResult
import org.json.JSONObject
import java.util.Vector

class WebJsShareManager {
    val listener = ManagerListener()
    val tasks = Vector<BaseTask?>()
    var currentTask: BaseTask? = null
    var callback: Function3<String, JSONObject?, String, Unit>? = null

    /**
     * Null when no task is current; otherwise the current task's type, which WebShareActivity
     * compares against 2.
     */
    val currentTaskId: Int?
        get() = currentTask?.taskType

    // ------ public method
    fun cancelCurrentTask() {
        // The task is cancelled while still tracked, then dropped; with no current task,
        // removeTask(null) removes the first null entry, if any.
        currentTask?.cancelTask()
        removeTask(currentTask)
        currentTask = null
    }

    fun removeTask(task: BaseTask?) {
        tasks.remove(task)
    }

    fun addTask(task: BaseTask?) {
        tasks.add(task)
    }

    /**
     * 分享任务的回调：任务完成后，从tasks中清理掉；任务结果回传给页面
     */
    inner class ManagerListener : BaseTask.TaskListener {
        override fun onTaskDone(task: BaseTask) {
            removeTask(task)
            // isDuplicate decides the match, so currentTask is cleared only for a task it judges
            // the same as the current one.
            if (task.isDuplicate(currentTask)) {
                currentTask = null
            }
        }

        override fun onResult(name: String, result: JSONObject, info: BridgeCallInfo) {
            when(name) {
                "LMShare",
                "downloadApp",
                "launchApp",
                "isAppInstalled",
                "LMCamera", "LMGetInfo", "LMGetBannerMedia", "setPageTitle" -> {
                    when {
                        // A non-null url becomes the callbackId argument of the callback, and the
                        // result is dropped if no callback is set; without a url the result goes
                        // back as a success through the call's bridge context.
                        info.url != null -> {
                            callback?.invoke(name, result, info.url!!)
                        }
                        else -> {
                            info.bridgeContext?.callback(BridgeResult.createSuccessResult(result))
                        }
                    }
                }
            }
        }
    }

    object Holder {
        @JvmField
        val instance = WebJsShareManager()
    }

    companion object
}
