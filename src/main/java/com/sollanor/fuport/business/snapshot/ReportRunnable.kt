/*
 * Builds and sends the save-picture statistics event: it records the current watermark, builds the
 * event JSON, adds the snapshot fields and the entry source, and then reports the event.
 */
package com.sollanor.fuport.business.snapshot

import com.sollanor.fuport.common.utlis.AppConfig
import com.sollanor.fuport.datareport.manager.StatsReporter
import com.sollanor.fuport.decorate.report.ReportRecorder
import com.sollanor.fuport.effect.camerareport.FaceuPublishReportService.CameraReportManager

class ReportRunnable(private val helper: SnapshotHelper) : Runnable {
    override fun run() {
        ReportRecorder.setWatermark(AppConfig.getWatermarkInfo())
        val report = ReportRecorder.buildEventJson(1)
        SnapshotHelper.addReportFields(report)
        CameraReportManager.instance.fillEnterFrom(report)
        // Runs on whichever thread executes it; TipsConsumer posts it to the reportData handler.
        StatsReporter.reportEventJson("picture_save_picture", report)
    }
}
