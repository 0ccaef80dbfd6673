/*
 * An EventReporter that also receives activity create, pause and resume calls.
 */
package com.lm.components.report

import android.content.Context

interface LifecycleReporter : EventReporter {
    fun onActivityCreate(context: Context)
    fun onPause(context: Context)
    fun onResume(context: Context)
}
