/*
 * Turns connectivity-change broadcasts into a NetworkStateChangeEvent that carries the state read
 * from NetworkUtils, and dispatches it on the shared EventBus; broadcasts with any other action
 * are ignored.
 */
package com.sollanor.fuport.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sollanor.fuport.common.events.NetworkStateChangeEvent;
import com.sollanor.fuport.contants.AssistProviderReader;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.thread.event.EventBus;
import com.lm.components.utils.NetworkUtils;

/**
 * The broadcast Receiver that receiving the Network connection related messages.
 * <p>
 *
 */
public final class NetworkChangedReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(
                intent.getAction())) {
            // Any Throwable from reading the state or dispatching is swallowed, so in that case no
            // event is sent and onReceive does not throw.
            try {
                NetworkStateChangeEvent event = new NetworkStateChangeEvent();
                int status = NetworkUtils.getNetworkState(context);
                event.networkState = status;
                // The state is logged only once AssistProviderReader reports the provider as
                // ready; the dispatch below happens either way.
                if (AssistProviderReader.providerReady) {
                    Logger.i("NetworkChangedReceiver",
                            "change network state %d", event.networkState);
                }
                EventBus.getInstance().dispatch(event);
            } catch (Throwable ignored) {
            }
        }
    }

}
