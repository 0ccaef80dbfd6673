/*
 * Sends share-guide analytics events from a companion object whose mutable fields callers set
 * before reporting. When enabled with a positive materialId, report sends a popup event on the
 * calling thread. Otherwise, unless the sticker id is the default effect id, it looks up the
 * effect on a thread pool and reports its name.
 */
package com.sollanor.fuport.business.effect.shareguide

import android.content.Context
import com.android.maya_faceu_android.service_login.ILoginDependService
import com.sollanor.fuport.common.effectstg.EffectInfo
import com.sollanor.fuport.common.effectstg.EffectStgManager
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.followingshot.FsReportManager
import com.lm.components.threadpool.ThreadPools
import my.maya.android.sdk.service_seek.ServiceLocator

class ShareGuideReportState {
    companion object ShareGuideReporter {
        var materialId: Long? = 0
        var materialName: String? = ""
        var enabled = false

        private fun reportPopup(action: String) {
            if (!FsReportManager.shouldReport()) {
                return
            }
            val logParams = LinkedHashMap<String, String>()
            logParams["action"] = action
            logParams["enter_from"] = FsReportManager.sEnterFrom
            // Nothing is sent when FsReportManager.shouldReport() is false, a null materialName
            // becomes "none", and a null materialId becomes "0".
            logParams["material"] =
                materialName ?: "none"
            logParams["material_id"] =
                (materialId ?: 0L).toString()
            StatsReporter.reportEvent("imitation_video_publish_guide_popup", logParams)
        }

        /**
         * For example, enabled set to true with materialId null gives 0, which fails the > 0 test,
         * so the sticker path runs instead.
         */
        fun report(action: String, stickerId: Long) {
            // 启用且素材 id 有效时走弹窗上报
            if (enabled && (materialId ?: 0L) > 0L) {
                reportPopup(action)
                return
            }
            // 该贴纸 id 不上报
            if (stickerId == EffectInfo.DEFAULT_EFFECT_ID) {
                return
            }
            // The post returns at once, so this event is sent after report has returned.
            ThreadPools.post(Runnable {
                // 上报数据
                val effectInformation = EffectStgManager.getInstance()
                    .getEffect(stickerId)
                // An id with no stored effect is dropped without any event.
                if (effectInformation != null) {
                    val logParams = LinkedHashMap<String, String>()
                    logParams["action"] = action
                    logParams["sticker"] = effectInformation.name
                    logParams["sticker_id"] = stickerId.toString()
                    StatsReporter.reportEvent("hot_sticker_publish_guide", logParams)
                }
            }, "report")
        }

        fun ensureTouristLogin(context: Context) {
            ServiceLocator.getService(ILoginDependService::class.java)
            ILoginDependService.LoginMode.TouristFunctionLogin.value
            ILoginDependService.LoginUtils.checkLoginFlags(44)
        }
    }
}
