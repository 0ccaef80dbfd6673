/*
 * Reports whether the device is online, treating a missing connectivity service or no active
 * network as offline.
 */
package com.sollanor.fuport.upgrade;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class NetworkUtils {
    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when nothing is active, so it is checked before
        // isConnected is called.
        return networkInfo != null && networkInfo.isConnected();
    }
}
