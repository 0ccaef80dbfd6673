package com.android.maya_faceu_android.record.service

/**
 * The record service contract that callers look up through the service locator; it declares no
 * members.
 */
interface RecordService
