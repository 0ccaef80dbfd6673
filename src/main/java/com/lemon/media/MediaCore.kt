/*
 * Holds the application context for the process and loads the native libraries, ffmpeg before
 * fumedia. Call init before code reads context; context is assigned only here.
 */
package com.lemon.media

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.lemon.media.base.property.NotNullSingleValueVar

@SuppressLint("StaticFieldLeak")
object MediaCore {

    var context: Context by NotNullSingleValueVar()
        private set


    fun init(application: Application) {
        context = application.applicationContext

        System.loadLibrary("ffmpeg")
        System.loadLibrary("fumedia")
    }
}
