/*
 * Gathers the stats events of the story edit flow and sends them through StatsReporter.
 * buildReportParams is the shared core: it picks the photo or video report singleton by type, adds
 * type-specific fields and the selected template, and returns a JSONObject that the event methods
 * extend or send as is. The click and login-guide events skip it and send a plain string map
 * instead.
 */
package com.sollanor.fuport.business.template

import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.decorate.report.PhotoReport
import com.sollanor.fuport.decorate.report.ReportBase
import com.sollanor.fuport.decorate.report.VideoReport
import com.sollanor.fuport.effect.storypanel.StoryPanelState
import org.json.JSONObject

object ReportTracker {

    fun reportEditPageClick(click: String, scope: String) {
        HashMap<String, String>().apply {
            put("click", click)
            put("scope", scope)
            StatsReporter.reportEvent("click_story_edit_page_option", this)
        }
    }

    fun buildReportParams(type: String): JSONObject {
        val reportParams = JSONObject()
        // Only "pic" and "video" choose a report source, and any other type leaves baseInfo null.
        // Because org.json's put removes a key when given null, none of the recording or base keys
        // appear for such a type.
        val baseInfo: ReportBase? = when (type) {
            "pic" -> PhotoReport.getInstance().also {
                // For "pic", this key is put again further down from the same PhotoReport
                // instance, and JSONObject.put replaces the earlier value.
                reportParams.put("remove_acne", PhotoReport.getInstance().removeAcne)
                reportParams.put("mirror_mode", PhotoReport.getInstance().extraSix2)
                reportParams.put("file_type", "story_pic")
            }
            "video" -> VideoReport.getInstance().also {
                reportParams.put("music_id", VideoReport.getInstance().musicId)
                reportParams.put("music_rank", VideoReport.getInstance().musicRank)
                reportParams.put("file_type", "story_video")
            }
            else -> null
        }
        // 贴纸信息
        val currentSticker = StoryPanelState.selectedTemplate
        // With no selected template, both sticker keys are sent as empty strings rather than
        // dropped.
        reportParams.put("sticker_id", currentSticker?.getResourceId() ?: "")
        reportParams.put("sticker", currentSticker?.getReportName() ?: "")
        // 录制信息
        reportParams.put("flash", baseInfo?.flash)
        reportParams.put("camera", baseInfo?.camera)
        // 基础信息
        reportParams.put("id", baseInfo?.id)
        reportParams.put("orientation", baseInfo?.orientation)
        reportParams.put("exposure_rate", baseInfo?.exposureRate)
        reportParams.put("filter_rate", baseInfo?.filterRate)
        reportParams.put("sticker_beauty", baseInfo?.stickerBeauty)
        reportParams.put("sticker_reshape", baseInfo?.stickerReshape)
        reportParams.put("identity_gender", baseInfo?.identityGender)
        reportParams.put("remove_acne", baseInfo?.removeAcne)
        reportParams.put("gender", baseInfo?.gender)
        reportParams.put("take_num", baseInfo?.takeNum)
        reportParams.put("capture_way", baseInfo?.captureWay)
        reportParams.put("age", baseInfo?.age)
        // type is always written last, so it is present even for an unrecognized type.
        reportParams.put("type", type)
        return reportParams
    }

    fun reportTakeStory(type: String, openCaptureTime: String) {
        val reportParams = buildReportParams(type)
        // open_capture_time is added on top of the shared parameters and reaches only the
        // take_story event.
        reportParams.put("open_capture_time", openCaptureTime)
        StatsReporter.reportEventJson("take_story", reportParams)
    }

    fun reportStorySave(type: String) {
        val reportParams = buildReportParams(type)
        StatsReporter.reportEventJson("story_save", reportParams)
    }

    fun reportEnterEditPage(type: String) {
        val reportParams = buildReportParams(type)
        StatsReporter.reportEventJson("enter_edit_page", reportParams)
    }

    fun reportEnterMomentPost(type: String) {
        val reportParams = buildReportParams(type)
        StatsReporter.reportEventJson("enter_moment_post_page", reportParams)
    }

    fun reportLoginGuide(action: String) {
        HashMap<String, String>().apply {
            put("enter_from", "take_story")
            put("action", action)
            StatsReporter.reportEvent("login_guide", this)
        }
    }
}
