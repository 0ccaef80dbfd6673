/*
 * Builds an IRecorder from a record delegate and its start parameters.
 */
package com.android.maya_faceu_android.record.record

interface RecorderFactory {

    fun create(delegate: IRecordDelegate,params: RecordParams): IRecorder
}
