/*
 * Reports a click on a picture, video or album edit page to StatsReporter and logs the parameters
 * it sent. Each EventType selects one fixed event name, and the click label goes in the "click"
 * key. Album reports also carry "enter_from", taken from the mutable publisher field, and a "type"
 * derived from GlobalConfig.
 */
package com.sollanor.fuport.decorate.report

import android.text.TextUtils
import com.sollanor.fuport.common.bitmap.GlobalConfig
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.lm.components.log.Logger

object DecoratePageReportUtils {
    private val TAG = "DecoratePageReportUtils"

    private var videoEditPageEvent: String = "click_video_edit_page_option"
    private var picEditPageEvent: String = "click_picture_edit_page_option"
    private var albumEditPageEvent: String = "click_album_edit_page_option"

    enum class EventType {
        PIC, VIDEO, ALBUM_PIC_AND_VIDEO
    }

    @JvmStatic
    fun reportClick(click: String, type: EventType) {
        // An empty or null click label returns early, so nothing is reported or logged.
        if (TextUtils.isEmpty(click)) {
            return
        }
        var eventName: String? = null
        if (type == EventType.PIC) {
            eventName = picEditPageEvent
        } else if (type == EventType.VIDEO) {
            eventName = videoEditPageEvent
        } else if (type == EventType.ALBUM_PIC_AND_VIDEO) {
            eventName = albumEditPageEvent
        }
        if (eventName == null) {
            return
        }
        val map = HashMap<String, String>(1)
        map["click"] = click
        // Only album reports get the extra keys; a GlobalConfig code of 1001 gives "pic", and any
        // other code gives "video".
        if (type == EventType.ALBUM_PIC_AND_VIDEO) {
            map["enter_from"] = publisher
            map["type"] = if (GlobalConfig.getCode() == 1001) "pic" else "video"
        }
        StatsReporter.reportEventCompat(eventName,map)
        Logger.info(TAG, "report params is " + map)
    }

    /**
     * Read on every album report, so a value a caller assigns here is sent from then on until it
     * is set again.
     */
    @JvmField
    var publisher = "publisher"
}
