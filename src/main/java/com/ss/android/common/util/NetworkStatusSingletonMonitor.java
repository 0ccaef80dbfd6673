/*
 * Keeps one process-wide monitor that listens for connectivity broadcasts, caches the current
 * network type and pushes each change to clients held in a WeakContainer. getInstance creates it
 * lazily under the class lock; the constructor registers the receiver on the application context
 * and records whether that worked, and onDestroy unregisters only in that case. Each broadcast
 * rereads the type and passes it to every client still present.
 */
package com.ss.android.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.collection.WeakContainer;

import java.util.Iterator;

public class NetworkStatusSingletonMonitor {
    final static String TAG = "NetworkStatusSingleton";
    BroadcastReceiver mNetworkStateReceiver;
    boolean mReceiverOn = false;
    /**
     * Cached type, refreshed in the constructor and on each broadcast; getNetworkType() reads a
     * fresh value instead of this field.
     */
    NetworkUtils.NetworkType mNetworkType = NetworkUtils.NetworkType.MOBILE;
    final Context mContext;

    //弱引用client
    private WeakContainer<NetworkStatusClient> mClients = new WeakContainer<>();

    private static NetworkStatusSingletonMonitor sInstance;

    private NetworkStatusSingletonMonitor(Context context) {
        // The receiver is registered on the application context rather than on the context passed
        // in.
        mContext = context.getApplicationContext();
        IntentFilter intentFilter = new IntentFilter();
        //监测网络状态
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetworkStateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    try {
                        // Exceptions from reading the type or from a client callback are
                        // swallowed, which also skips the remaining clients for that broadcast.
                        mNetworkType = NetworkUtils.getNetworkType(mContext);
                        notifyClients(mNetworkType);
                    } catch (Exception e) {
                    }
                }
            }
        };
        try {
            // If registration throws, mReceiverOn stays false and onDestroy does not unregister.
            mContext.registerReceiver(mNetworkStateReceiver, intentFilter);
            mReceiverOn = true;
        } catch (Throwable throwable) {
            mReceiverOn = false;
        }
        mNetworkType = NetworkUtils.getNetworkType(mContext);
    }

    public synchronized static NetworkStatusSingletonMonitor getInstance(Context context) {
        // Only the first caller's context is used; contexts passed on later calls are ignored.
        if (sInstance == null) {
            sInstance = new NetworkStatusSingletonMonitor(context);
        }

        return sInstance;
    }

    /**
     * 注册network状态
     */
    public void registerClient(NetworkStatusClient networkStatusClient) {
        // instanceof is false for null, so a null client is never added or removed.
        if (networkStatusClient instanceof NetworkStatusClient) {
            mClients.add(networkStatusClient);
        }
    }

    /**
     * UnRegister
     */
    public void unregisterClient(NetworkStatusClient networkStatusClient) {
        if (networkStatusClient instanceof NetworkStatusClient) {
            mClients.remove(networkStatusClient);
        }
    }

    /**
     * 通知网络状态改变
     */
    private void notifyClients(NetworkUtils.NetworkType networkType) {
        if (mClients == null) {
            return;
        }
        Iterator<NetworkStatusClient> iterator = mClients.iterator();
        NetworkStatusClient networkStatusClient = null;
        while (iterator.hasNext()) {
            networkStatusClient = iterator.next();
            if (networkStatusClient != null) {
                networkStatusClient.onNetworkStatusChanged(networkType);
            }
        }
    }

    /**
     * 获取network type
     */
    public NetworkUtils.NetworkType getNetworkType() {
        return NetworkUtils.getNetworkType(mContext);
    }

    /**
     * 需由持有者手动调用onDestroy以注销广播接收器
     */
    public void onDestroy() {
        // The instance stays cached in sInstance but gets no more broadcasts afterwards; a second
        // call does nothing.
        if (mReceiverOn) {
            mReceiverOn = false;
            mContext.unregisterReceiver(mNetworkStateReceiver);
            mNetworkStateReceiver = null;
        }
    }

    /**
     * 网络状态回调
     */
    public interface NetworkStatusClient {
        /**
         * 网络状态改变时回调
         */
        void onNetworkStatusChanged(NetworkUtils.NetworkType networkType);
    }
}
