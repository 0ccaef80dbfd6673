/*
 * Turns the panel type picked on the page layout into a click report for the album picture and
 * video page, mapping 0 to 7 to sticker, filter, beauty, adjust, cut, emoji, text and painting.
 * Type 4 works differently: it sends a separate event with a fixed label, asks the fragment to
 * start the video cut, and reports "cut" through reportAction. Any other value is ignored.
 */
package com.sollanor.fuport.decorate

import com.sollanor.fuport.decorate.report.DecoratePageReportUtils
import com.sollanor.fuport.editor.panel.base.DecoratePageLayout

internal class DecoratePageTypeListener internal constructor(private val fragment: DecorateBaseFragment) :
    DecoratePageLayout.DecorateTypeListener {
    override fun onTypeSelected(type: Int) {
        when (type) {
            0 -> DecoratePageReportUtils.reportClick(
                "sticker", DecoratePageReportUtils.EventType.ALBUM_PIC_AND_VIDEO
            )
            1 -> DecoratePageReportUtils.reportClick(
                "filter", DecoratePageReportUtils.EventType.ALBUM_PIC_AND_VIDEO
            )
            2 -> DecoratePageReportUtils.reportClick(
                "beauty", DecoratePageReportUtils.EventType.ALBUM_PIC_AND_VIDEO
            )
            3 -> DecoratePageReportUtils.reportClick(
                "adjust", DecoratePageReportUtils.EventType.ALBUM_PIC_AND_VIDEO
            )
            // The separate event is sent before onVideoCut runs, and the "cut" click is reported
            // after it returns.
            4 -> {
                EventReporter.reportEvent("1206_album_import_import_video", "\u88c1\u526a\u89c6\u9891")
                fragment.onVideoCut()
                DecorateBaseFragment.reportAction("cut")
            }
            5 -> DecoratePageReportUtils.reportClick(
                "emoji", DecoratePageReportUtils.EventType.ALBUM_PIC_AND_VIDEO
            )
            6 -> DecoratePageReportUtils.reportClick(
                "text", DecoratePageReportUtils.EventType.ALBUM_PIC_AND_VIDEO
            )
            7 -> DecoratePageReportUtils.reportClick(
                "painting", DecoratePageReportUtils.EventType.ALBUM_PIC_AND_VIDEO
            )
            else -> {
            }
        }
    }
}
