/*
 * Decides, for each error from a retried stream, whether to fail at once or wait for the network.
 * If the device is already connected (on Wi-Fi when wifiOnly is set), the original error is
 * re-emitted and retrying ends. Otherwise it waits for the first matching network-change event,
 * and that emission triggers a resubscription. With a positive timeout, waiting too long becomes a
 * NoNetworkException instead.
 */
package com.lemon.ltcommon.extension

import android.content.Context
import android.net.ConnectivityManager
import com.lemon.ltcommon.LifecycleAppConfig
import com.lemon.ltcommon.util.NetworkUtils
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import java.util.concurrent.TimeUnit

internal class NetworkRetry(private val wifiOnly: Boolean, private val timeout: Long): Function<Throwable, Observable<out Any>> {

    inner class NetworkTypeFilter: Predicate<Any> {
        override fun test(obj: Any): Boolean {
            val type = obj as NetworkUtils.NetworkType
            return if (wifiOnly) {
                type == NetworkUtils.NetworkType.NETWORK_WIFI
            } else {
                // In this case the emitted type is ignored and the live connection state is
                // checked.
                NetworkUtils.isConnected()
            }
        }
    }

    override fun apply(e: Throwable): Observable<out Any> {
        val connected = if (wifiOnly) {
            val connectivityManager = LifecycleAppConfig.application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = connectivityManager.activeNetworkInfo
            // A null activeNetworkInfo makes this false, so the code waits for a network.
            info?.type == ConnectivityManager.TYPE_WIFI
        } else {
            NetworkUtils.isConnected()
        }

        if (connected) {
            return Observable.error(e)
        }

        var observable: Observable<NetworkUtils.NetworkType> = NetworkUtils.netStatusChangedObservable()
            .filter(NetworkTypeFilter())
            .take(1)

        // A zero or negative timeout waits with no limit.
        if (timeout > 0) {
            val next = createObservable<NetworkUtils.NetworkType> { it.onError(NoNetworkException(wifiOnly)) }
            observable = observable.timeout(timeout, TimeUnit.MILLISECONDS).onErrorResumeNext(next)
        }

        return observable
    }
}
