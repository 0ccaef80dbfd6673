/*
 * Empty marker interface; implementing types gain no members from it.
 */
package com.android.maya_faceu_android.record.stage

interface RecordStageMarker
