/*
 * Reports music-panel actions to StatsReporter: opening, closing, picking a track, refreshing the
 * list and toggling sound. Each method fills a fresh map and sends it under a fixed event name.
 * Most of these events carry ReportRecorder.uuid as "id" and the caller's enter_from and
 * file_type, so events from one recording can be matched up.
 */
package com.sollanor.fuport.decorate.report

import com.sollanor.fuport.datareport.manager.StatsReporter

object MusicReportUtils {

    @JvmStatic
    fun reportMusicEdit(
        enterFrom: String,
        fileType: String
    ) {
        val map = HashMap<String, String>()
        map["enter_from"] = enterFrom
        // Every event here except click_music and click_music_refresh marks "post_type" as "new".
        map["post_type"] = "new"
        // The shared uuid is read at call time, so it must already be set in ReportRecorder for
        // events to be linked.
        val uuid: String = ReportRecorder.uuid
        map["id"] = uuid
        map["file_type"] = fileType
        StatsReporter.reportEventCompat("edit_music",map)
    }

    /** The music panel was closed. */
    @JvmStatic
    fun reportMusicEditClose(enterFrom: String, fileType: String) {
        val map = HashMap<String, String>()
        map["enter_from"] = enterFrom
        map["post_type"] = "new"
        map["id"] = ReportRecorder.uuid
        map["file_type"] = fileType
        StatsReporter.reportEventCompat("close_edit_music", map)
    }

    @JvmStatic
    fun reportMusicClick(
        musicId: String,
        musicRank: String,
        enterFrom: String,
        status: String,
        fileType: String
    ) {
        val map = HashMap<String, String>()
        map["music_id"] = musicId
        map["music_rank"] = musicRank
        map["enter_from"] = enterFrom
        val uuid: String = ReportRecorder.uuid
        map["id"] = uuid
        map["status"] = status
        map["file_type"] = fileType
        StatsReporter.reportEventCompat("click_music",map)
    }

    @JvmStatic
    fun reportMusicRefresh(
        enterFrom: String,
        fileType: String
    ) {
        // Sends only enter_from and file_type, with no id or post_type, unlike the other events
        // here.
        val map = HashMap<String, String>()
        map["enter_from"] = enterFrom
        map["file_type"] = fileType
        StatsReporter.reportEventCompat("click_music_refresh",map)
    }

    @JvmStatic
    fun reportSoundClick(enterFrom: String, isSoundOn: Boolean, fileType: String) {
        val map = HashMap<String, String>()
        map["enter_from"] = enterFrom
        map["post_type"] = "new"
        // The sound switch is sent as a string flag, so true becomes "1" and false becomes "0".
        val switchState = if (isSoundOn) "1" else "0"
        map["is_sound_on"] = switchState
        val uuid: String = ReportRecorder.uuid
        map["id"] = uuid
        map["file_type"] = fileType
        StatsReporter.reportEventCompat("click_sound",map)
    }
}
