/*
 * Registers this class as the RecorderFactory service, keeps the latest constructed object
 * statically and builds a CameraRecorder for each request.
 */
package com.sollanor.fuport.editor

import com.android.maya_faceu_android.record.record.IRecordDelegate
import com.android.maya_faceu_android.record.record.IRecorder
import com.android.maya_faceu_android.record.record.RecordParams
import com.android.maya_faceu_android.record.record.RecorderFactory
import my.maya.android.sdk.service_annotation.ServiceImpl

@ServiceImpl(RecorderFactory::class)
class RecorderFactoryImpl : RecorderFactory {

    init {
        instance = this
    }

    /**
     * Each call returns a new recorder bound to the given delegate and params.
     */
    override fun create(delegate: IRecordDelegate, params: RecordParams): IRecorder {
        return CameraRecorder(delegate, params)
    }

    companion object {
        /**
         * Throws if read before any construction; later constructions overwrite it.
         */
        lateinit var instance: RecorderFactoryImpl
    }
}
