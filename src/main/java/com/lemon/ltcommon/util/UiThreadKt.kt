/*
 * Runs blocks on the main thread through one Handler bound to the main Looper. postOnUiThread
 * always queues, while postOnUiThreadOrRun runs inline when already on the main thread with no
 * delay.
 */
package com.lemon.ltcommon.util

import android.os.Handler
import android.os.Looper

private fun isMainThread():Boolean{
    return Looper.getMainLooper() == Looper.myLooper()
}

fun postOnUiThread(delay:Long = 0,block: ()->Unit){
    // A delay of zero or less is posted without delay.
    if(delay > 0){
        UIHandler.postDelayed({block.invoke()},delay)
    }else{
        UIHandler.post {
            block.invoke()
        }
    }
}

fun postOnUiThreadOrRun(delay:Long = 0,block: ()->Unit){
    if(delay>0){
        UIHandler.postDelayed({block.invoke()},delay)
    }else{
        if(isMainThread()){
            block()
        }else{
            UIHandler.post {
                block.invoke()
            }
        }
    }
}

private val UIHandler: Handler by lazyOf(Handler(Looper.getMainLooper()))
