/*
 * Registers this class as the TrackingMarker service; it declares only an empty companion object.
 */
package com.sollanor.fuport.service

import com.android.maya_faceu_android.record.tracking.TrackingMarker
import my.maya.android.sdk.service_annotation.ServiceImpl

@ServiceImpl(TrackingMarker::class)
class RecordServiceImpl : TrackingMarker {

    companion object {
    }

}
