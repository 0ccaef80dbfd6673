/*
 * Registers this class as the RecordStageMarker service and keeps the most recently constructed
 * object in a static field.
 */
package com.sollanor.fuport.editor

import com.android.maya_faceu_android.record.stage.RecordStageMarker
import my.maya.android.sdk.service_annotation.ServiceImpl

@ServiceImpl(RecordStageMarker::class)
class EditorServiceImpl : RecordStageMarker {
    init {
        instance = this
    }

    companion object {
        /**
         * Reading this before any construction throws; each new construction replaces the stored
         * value.
         */
        lateinit var instance: EditorServiceImpl
    }
}
