/*
 * Classifies the active network through ConnectivityManager, and as an Observable reads it again
 * on each connectivity broadcast. Both read LifecycleAppConfig.application, which must be set up
 * first.
 */
package com.lemon.ltcommon.util

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.lemon.ltcommon.LifecycleAppConfig
import io.reactivex.Observable

/**
 * Network state of the device, read from the application that LifecycleAppConfig holds.
 */
object NetworkUtils {

    enum class NetworkType { NETWORK_NONE, NETWORK_WIFI, NETWORK_MOBILE }

    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    fun networkType(): NetworkType {
        // A missing service gives null info, and so NETWORK_NONE instead of a crash.
        val cm = LifecycleAppConfig.application.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = cm?.activeNetworkInfo
        return when {
            info == null || !info.isConnected -> NetworkType.NETWORK_NONE
            // Only TYPE_WIFI counts as Wi-Fi; any other connected type, ethernet for one, reports
            // NETWORK_MOBILE.
            info.type == ConnectivityManager.TYPE_WIFI -> NetworkType.NETWORK_WIFI
            else -> NetworkType.NETWORK_MOBILE
        }
    }

    @JvmStatic
    fun isConnected(): Boolean = networkType() != NetworkType.NETWORK_NONE

    /** The network type at each connectivity change, starting with the current one. */
    @Suppress("DEPRECATION")
    fun netStatusChangedObservable(): Observable<NetworkType> = Observable.create { emitter ->
        val context = LifecycleAppConfig.application
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The intent is not read; each broadcast triggers a fresh lookup, so two
                // broadcasts can emit the same type twice.
                emitter.onNext(networkType())
            }
        }
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        // Disposing the subscription unregisters the receiver, so the receiver lives only as long
        // as its subscriber.
        emitter.setCancellable { context.unregisterReceiver(receiver) }
        emitter.onNext(networkType())
    }
}
