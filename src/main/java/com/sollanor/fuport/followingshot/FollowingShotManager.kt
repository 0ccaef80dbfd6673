/*
 * Read-only accessors over the imitation state shared in FsReportManager, plus a report helper
 * that adds the imitation fields before handing the event to StatsReporter.
 */
package com.sollanor.fuport.followingshot

import com.sollanor.fuport.datareport.manager.StatsReporter
import org.json.JSONObject

/**
 * The decorate page's view of the following-shot state kept in FsReportManager.
 */
object FollowingShotManager {

    val isImitating: Boolean
        get() = FsReportManager.fromImitation

    val stickerName: String
        get() = FsReportManager.imitationSticker

    val stickerId: String
        get() = FsReportManager.imitationStickerId

    val enterFrom: String
        get() = FsReportManager.sEnterFrom

    fun appendInfo(json: JSONObject): JSONObject = FsReportManager.appendImitationField(json)

    /** Sends an imitation event with the imitation fields added. */
    fun report(event: String, json: JSONObject) {
        // Does not check shouldReport: outside an imitation the event is still sent, just without
        // the imitation fields.
        StatsReporter.reportEventJson(event, FsReportManager.appendImitationField(json))
    }
}
