/*
 * Two hooks, onPrepare and onFinish, each taking a context and an optional bundle.
 */
package com.android.maya_faceu_android.callback

import android.content.Context
import android.os.Bundle

interface LifecycleCallback {
    fun onPrepare(context: Context, bundle: Bundle?)
    fun onFinish(context: Context, bundle: Bundle?)
}
