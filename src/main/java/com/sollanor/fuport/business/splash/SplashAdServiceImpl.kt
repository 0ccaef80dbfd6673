/*
 * Splash ad service registered through ServiceImpl. Each instance stores itself in sInstance when
 * constructed, and each call creates a new SplashAdViewHolder for the given activity and listener.
 */
package com.sollanor.fuport.business.splash

import android.app.Activity
import com.sollanor.fuport.business.advertisement.SplashAdViewHolder
import com.bytedance.maya.splash.ad.SplashAd
import com.bytedance.maya.splash.ad.SplashAdService
import my.maya.android.sdk.service_annotation.ServiceImpl

@ServiceImpl(SplashAdService::class)
class SplashAdServiceImpl : SplashAdService {
    init {
        sInstance = this
    }

    override fun createSplashAd(activity: Activity?, listener: SplashAd.Listener?): SplashAd {
        return SplashAdViewHolder(activity, listener)
    }

    companion object {
        /**
         * Holds the most recently constructed instance; reading it before any instance exists
         * throws UninitializedPropertyAccessException.
         */
        lateinit var sInstance: SplashAdServiceImpl
    }
}
