/*
 * Registered through @ServiceImpl as a LifecycleCallback. Both onFinish and onPrepare start
 * MainActivity with the same intent and copy any params into it as extras.
 */
package com.sollanor.fuport.core

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.android.maya_faceu_android.callback.LifecycleCallback
import com.sollanor.fuport.MainActivity
import my.maya.android.sdk.service_annotation.ServiceImpl

@ServiceImpl(LifecycleCallback::class)
class MainLifecycleService : LifecycleCallback {
    override fun onFinish(activity: Context, params: Bundle?) {
        val intent = Intent(activity, MainActivity::class.java)
        // With CLEAR_TOP, if MainActivity already exists in the task, the activities above it are
        // finished rather than a new copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (params != null) {
            intent.putExtras(params)
        }
        activity.startActivity(intent)
    }

    override fun onPrepare(activity: Context, params: Bundle?) {
        val intent = Intent(activity, MainActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (params != null) {
            intent.putExtras(params)
        }
        activity.startActivity(intent)
    }

}
