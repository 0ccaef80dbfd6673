/*
 * A Runnable that calls owner.reportTakePicture with a random UUID string, so every run reports
 * under a fresh id.
 */
package com.sollanor.fuport.core.camera

import java.util.UUID

/**
 * Reports a taken picture ("take_picture") on the report thread, under a new picture id.
 */
internal class CaptureReportTask(private val owner: CameraFragmentBase) : Runnable {

    override fun run() {
        owner.reportTakePicture(UUID.randomUUID().toString())
    }
}
