/*
 * Ties AB refreshes to the app state changes that AppLifecycleWatcher reports, through one shared
 * instance.
 */
package com.sollanor.fuport.core.ablib;

import com.sollanor.fuport.common.appstate.FuCore;
import com.lemon.ltcommon.util.AppLifecycleWatcher;

public class AbLibUpdater extends AppLifecycleWatcher {
    private static volatile AbLibUpdater mInstance;

    @Override
    public final void onStateChanged(int state) {
        // States above 1 ask for a throttled refresh. Any other state refreshes only when the app
        // was upgraded, and then the refresh is forced past the one-hour limit.
        if (state > 1) {
            AbLibManager.getInstance().requestAbLib(false);
        } else if (FuCore.getInstance().upgradedFromOld) {
            AbLibManager.getInstance().requestAbLib(true);
        }
    }

    private AbLibUpdater() {
    }

    public static AbLibUpdater getInstance() {
        if (mInstance == null) {
            synchronized (AbLibUpdater.class) {
                if (mInstance == null) {
                    mInstance = new AbLibUpdater();
                }
            }
        }

        return mInstance;
    }

}
